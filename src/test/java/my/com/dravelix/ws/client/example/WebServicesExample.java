/*
 * Runs the whole asynchronous round trip against live servers: an in-memory Derby database gets
 * the EVENT_LOG table from a classpath script, and embedded Jetty serves an echo endpoint and a
 * callback endpoint. A plain synchronous call goes through WebServicesHelper.invoke. An
 * asynchronous one is recorded and sent through persistAndInvoke to the proxy named by the first
 * argument. The callback servlet and the polling loop share one Connection, so the status the
 * callback writes is what the loop reads back.
 */
package my.com.dravelix.ws.client.example;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import my.com.dravelix.ws.client.constants.EventStatus;
import my.com.dravelix.ws.client.data.AsyncWebServicesRequest;
import my.com.dravelix.ws.client.data.WebServicesRequest;
import my.com.dravelix.ws.client.jackson.WebServicesHelper;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.http.HttpMethod;

/**
 * The caller's part: a JSON service and a callback servlet on embedded Jetty, EVENT_LOG on in-memory Derby,
 * then invoke, and persistAndInvoke through the asynchronous proxy whose URL is the one argument.
 */
public class WebServicesExample {
	
	/**
	 * Sent as the request entity, and also the response type, because the echo endpoint returns
	 * whatever was posted.
	 */
	public static class Message {
		public String text;
	}
	
	public static void main(String[] args) throws Exception {
		Connection connection = DriverManager.getConnection("jdbc:derby:memory:example;create=true");
		// The script's whole text is run as a single statement.
		connection.createStatement().execute(IOUtils.toString(WebServicesExample.class.getResourceAsStream("/sql/EVENT_LOG.sql"), "UTF-8"));
		
		Server jetty = startServer(connection);
		try {
			// The server was bound to port 0, so the real port is read from its first connector
			// after start.
			String baseUrl = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
			Message message = new Message();
			message.text = "hello";
			
			WebServicesRequest<Message, Message> request = new WebServicesRequest<Message, Message>(message, Message.class);
			request.setRequestUrl(baseUrl + "/service");
			request.setHttpMethod(HttpMethod.POST);
			System.out.println("invoke answered: text=" + WebServicesHelper.invoke(request).text);
			
			// args[0] is the proxy URL, and the example fails at once without it; the String
			// response type is never read here, since the proxy answers with 202.
			AsyncWebServicesRequest<Message, String> asyncRequest = new AsyncWebServicesRequest<Message, String>(args[0], message, String.class);
			asyncRequest.setRequestUrl(baseUrl + "/service");
			asyncRequest.setCallbackUrl(baseUrl + "/callback");
			asyncRequest.setHttpMethod(HttpMethod.POST);
			// Stores a NEW EVENT_LOG row, whose id getEventLogId then returns, before handing the
			// request to the proxy.
			WebServicesHelper.persistAndInvoke(connection, asyncRequest);
			
			StringBuilder row = new StringBuilder();
			String status = EventStatus.NEW.toString();
			// Polls every 100 ms for up to 100 rounds (about 10 s) and stops once status is no
			// longer NEW; if it never changes, the last NEW snapshot is printed.
			for(int wait = 0; wait < 100 && EventStatus.NEW.toString().equals(status); wait++) {
				Thread.sleep(100);
				ResultSet resultSet = connection.createStatement().executeQuery("select * from EVENT_LOG where id = " + asyncRequest.getEventLogId());
				resultSet.next();
				// Cleared each round so only the latest read of the row is printed.
				row.setLength(0);
				for(int column = 1; column <= resultSet.getMetaData().getColumnCount(); column++) {
					row.append(' ').append(resultSet.getMetaData().getColumnName(column)).append('=').append(resultSet.getString(column));
				}
				status = resultSet.getString("status");
				resultSet.close();
			}
			System.out.println("EVENT_LOG row:" + row);
		} finally {
			// Stops Jetty even when a call above throws.
			jetty.stop();
		}
	}
	
	/**
	 * Starts embedded Jetty on 127.0.0.1 with the JSON service at /service, which answers with what was posted,
	 * and the caller's callback servlet at /callback.
	 */
	public static Server startServer(final Connection connection) throws Exception {
		// Port 0 lets the OS pick a free port, so tests and the example can run without clashing.
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new HttpServlet() {
			// Overrides service rather than doPost, so any method (the tests use POST and PUT) is
			// echoed byte for byte, labelled as JSON.
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.setContentType("application/json");
				IOUtils.copy(request.getInputStream(), response.getOutputStream());
			}
		}), "/service");
		handler.addServlet(new ServletHolder(new HttpServlet() {
			// Only POST is handled; per the tests, eventId and status come from query parameters,
			// and the body ends up in error_msg.
			protected void doPost(HttpServletRequest request, HttpServletResponse response) {
				WebServicesHelper.updateEventLogStatus(connection, request);
			}
		}), "/callback");
		jetty.setHandler(handler);
		jetty.start();
		return jetty;
	}
}
