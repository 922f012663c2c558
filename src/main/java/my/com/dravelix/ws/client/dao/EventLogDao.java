/*
 * Contract for storing an event log row and later updating its status.
 */
package my.com.dravelix.ws.client.dao;

import my.com.dravelix.ws.client.data.EventLog;

public interface EventLogDao {
	
	public EventLog persist(EventLog eventLog);
	
	public int updateEventById(int id, String eventStatus, String errorMsg);
}
