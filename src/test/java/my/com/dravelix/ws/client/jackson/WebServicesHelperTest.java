/*
 * Tests WebServicesHelper against real HTTP endpoints on loopback, each with a fresh in-memory
 * Derby database holding the EVENT_LOG table. Tests that need a JDK HttpServer store it in the
 * server field, so teardown can stop it before closing the connection. The cases cover a
 * synchronous JSON call behind Basic authentication, and the row and proxy headers produced by
 * persistAndInvoke. They also cover its rejection of an entity Jackson cannot serialize, and a
 * callback updating only the event it names.
 */
package my.com.dravelix.ws.client.jackson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import my.com.dravelix.ws.client.dao.BasicEventLogDao;
import my.com.dravelix.ws.client.data.AsyncWebServicesRequest;
import my.com.dravelix.ws.client.data.EventLog;
import my.com.dravelix.ws.client.data.WebServicesRequest;
import my.com.dravelix.ws.client.example.WebServicesExample;
import my.com.dravelix.ws.client.example.WebServicesExample.Message;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpMethod;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

public class WebServicesHelperTest {
	
	private HttpServer server;
	private Connection connection;
	
	@Before
	public void createEventLogTable() throws Exception {
		// A name made from nanoTime gives every test its own empty database, since a named
		// in-memory Derby database keeps its rows for the life of the JVM.
		connection = DriverManager.getConnection("jdbc:derby:memory:db" + System.nanoTime() + ";create=true");
		connection.createStatement().execute(IOUtils.toString(getClass().getResourceAsStream("/sql/EVENT_LOG.sql"), "UTF-8"));
	}
	
	@After
	public void stopServerAndCloseConnection() throws Exception {
		// Stays null in tests that start no HttpServer, such as the rejection and callback tests.
		if(server != null) {
			server.stop(0);
		}
		connection.close();
	}
	
	@Test
	public void invokePostsJsonWithCredentialsAndReturnsTypedBody() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
			boolean json = "POST".equals(exchange.getRequestMethod())
				&& exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/json");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(json ? 200 : 415, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("test") {
			public boolean checkCredentials(String user, String password) {
				return "tester".equals(user) && "secret".equals(password);
			}
		});
		server.start();
		
		Message message = new Message();
		message.text = "hello";
		WebServicesRequest<Message, Message> request = new WebServicesRequest<Message, Message>(message, Message.class);
		request.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
		request.setHttpMethod(HttpMethod.POST);
		
		assertEquals("hello", WebServicesHelper.invoke(request).text);
	}
	
	@Test
	public void persistAndInvokeStoresNewEventAndSendsItToProxy() throws Exception {
		final Map<String, String> received = new HashMap<String, String>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Stands in for the proxy by recording the method, body and four routing headers, then
		// answering 202 with no body.
		server.createContext("/proxy", exchange -> {
			received.put("method", exchange.getRequestMethod());
			received.put("body", IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
			for(String header : new String[] {"xx-eventlog-id-xx", "xx-forward-url-xx", "xx-callback-url-xx", "xx-http-forward-method-xx"}) {
				received.put(header, exchange.getRequestHeaders().getFirst(header));
			}
			// A length of -1 means no response body is sent.
			exchange.sendResponseHeaders(202, -1);
			exchange.close();
		});
		server.start();
		
		Message message = new Message();
		message.text = "hello";
		// The first argument is where the call is actually sent; the request and callback URLs on
		// .test hosts are never contacted and appear only in the row and headers.
		AsyncWebServicesRequest<Message, String> request = new AsyncWebServicesRequest<Message, String>(
			"http://127.0.0.1:" + server.getAddress().getPort() + "/proxy", message, String.class);
		request.setRequestUrl("http://service.test/orders");
		request.setCallbackUrl("http://client.test/callback");
		request.setHttpMethod(HttpMethod.PUT);
		request.setMallIndicator("M1");
		request.setTrxType("SALE");
		request.setClientTrxId("C-1");
		WebServicesHelper.persistAndInvoke(connection, request);
		
		ResultSet row = connection.createStatement().executeQuery("select * from EVENT_LOG");
		assertTrue(row.next());
		assertEquals(request.getEventLogId(), row.getString("id"));
		assertEquals("NEW", row.getString("status"));
		assertEquals("{\"text\":\"hello\"}", row.getString("request_body"));
		assertEquals("http://service.test/orders", row.getString("request_url"));
		assertEquals("http://client.test/callback", row.getString("callback_url"));
		assertEquals("PUT", row.getString("http_method"));
		assertEquals("M1", row.getString("mall_ind"));
		assertEquals("SALE", row.getString("trx_type"));
		assertEquals("C-1", row.getString("client_trx_id"));
		assertFalse(row.next());
		
		// The proxy is called with the forward method, here PUT, which is also repeated in the
		// xx-http-forward-method-xx header.
		assertEquals("PUT", received.get("method"));
		assertEquals("{\"text\":\"hello\"}", received.get("body"));
		assertEquals(request.getEventLogId(), received.get("xx-eventlog-id-xx"));
		assertEquals("http://service.test/orders", received.get("xx-forward-url-xx"));
		assertEquals("http://client.test/callback", received.get("xx-callback-url-xx"));
		assertEquals("PUT", received.get("xx-http-forward-method-xx"));
	}
	
	@Test
	public void persistAndInvokeRejectsUnserializableEntityAndStoresNothing() throws Exception {
		// An Object has no properties, so Jackson cannot write it; the final check requires the
		// failure to come before any row is stored.
		AsyncWebServicesRequest<Object, String> request = new AsyncWebServicesRequest<Object, String>(
			"http://proxy.test/", new Object(), String.class);
		request.setHttpMethod(HttpMethod.POST);
		try {
			WebServicesHelper.persistAndInvoke(connection, request);
			fail("an entity that cannot be serialized was sent");
		} catch (IllegalArgumentException expected) {
		}
		assertFalse(connection.createStatement().executeQuery("select * from EVENT_LOG").next());
	}
	
	@Test
	public void updateEventLogStatusStoresCallbackOfGivenEventOnly() throws Exception {
		EventLog eventLog = new EventLog();
		eventLog.setStatus("NEW");
		// The row is made directly through the DAO, so the callback is tested without any proxy;
		// persist returns it with its generated id.
		int id = new BasicEventLogDao(connection).persist(eventLog).getId();
		
		Server jetty = WebServicesExample.startServer(connection);
		try {
			String callbackUrl = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/callback";
			assertEquals(200, post(callbackUrl + "?eventId=" + id + "&status=SUBMITTED", "{\"done\":true}"));
			// An empty eventId must still get a 200, and the check below shows it leaves this
			// row's status SUBMITTED rather than FAILED.
			assertEquals(200, post(callbackUrl + "?eventId=&status=FAILED", "ignored"));
		} finally {
			jetty.stop();
		}
		
		ResultSet row = connection.createStatement().executeQuery("select status, error_msg from EVENT_LOG where id = " + id);
		assertTrue(row.next());
		assertEquals("SUBMITTED", row.getString("status"));
		// The callback's body is stored in error_msg even on success.
		assertEquals("{\"done\":true}", row.getString("error_msg"));
	}
	
	/**
	 * setDoOutput makes HttpURLConnection send a POST; only the status code is returned, and the
	 * response body is never read.
	 */
	private static int post(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		return connection.getResponseCode();
	}
}
