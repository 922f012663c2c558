package my.com.dravelix.ws.client.http;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.auth.AuthScope;

/**
 * Lets credentials be registered without naming an AuthScope.
 */
public class CustomHttpState extends HttpState {
	
	// Registers the credentials for any host, port and realm
	public void setCredentials(Credentials credentials) {
		super.setCredentials(AuthScope.ANY, credentials);
	}
}
