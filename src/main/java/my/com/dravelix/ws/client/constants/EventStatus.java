/*
 * Names the two states an event log row moves through, stored as text.
 */
package my.com.dravelix.ws.client.constants;

public enum EventStatus {
	NEW,
	SUBMITTED; 
}
