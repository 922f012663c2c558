package my.com.dravelix.ws.client.jackson;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;

import my.com.dravelix.ws.client.data.WebServicesRequest;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.springframework.http.HttpMethod;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

public class WebServicesHelperTest {
	
	public static class Message {
		public String text;
	}
	
	private HttpServer server;
	
	@After
	public void stopServer() {
		server.stop(0);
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
}
