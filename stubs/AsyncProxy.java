/*
 * Stand-in for the asynchronous forwarding proxy that WebServicesHelper.persistAndInvoke calls: the real one is a
 * server of its own that can't be had here. JDK only; start it as: java stubs/AsyncProxy.java PORT (listens on 127.0.0.1).
 * Each call is answered at once with 202. Then, on its own thread, the body is sent with its content type and the
 * method in xx-http-forward-method-xx to the URL in xx-forward-url-xx, and the URL in xx-callback-url-xx is POSTed
 * with eventId (from xx-eventlog-id-xx) and status=SUBMITTED as query parameters and, as the body, what the forward
 * URL answered, or the error's text where the forward failed.
 */
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

public class AsyncProxy {
	private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			Headers headers = exchange.getRequestHeaders();
			exchange.sendResponseHeaders(202, -1);
			exchange.close();
			new Thread(() -> forwardAndCallBack(headers, body)).start();
		});
		server.start();
		System.out.println("AsyncProxy listening on 127.0.0.1:" + args[0]);
	}

	private static void forwardAndCallBack(Headers headers, byte[] body) {
		String details;
		try {
			HttpRequest.Builder forward = HttpRequest.newBuilder(URI.create(headers.getFirst("xx-forward-url-xx")))
				.method(headers.getFirst("xx-http-forward-method-xx"), HttpRequest.BodyPublishers.ofByteArray(body));
			if(headers.containsKey("Content-Type")) {
				forward.header("Content-Type", headers.getFirst("Content-Type"));
			}
			details = CLIENT.send(forward.build(), HttpResponse.BodyHandlers.ofString()).body();
		} catch (Exception ex) {
			details = ex.toString();
		}

		try {
			String callbackUrl = headers.getFirst("xx-callback-url-xx");
			String eventId = URLEncoder.encode(headers.getFirst("xx-eventlog-id-xx"), StandardCharsets.UTF_8);
			HttpRequest callback = HttpRequest.newBuilder(URI.create(new StringBuilder(callbackUrl)
					.append(callbackUrl.contains("?") ? "&" : "?").append("eventId=").append(eventId)
					.append("&status=SUBMITTED").toString()))
				.header("Content-Type", "text/plain; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(details)).build();
			CLIENT.send(callback, HttpResponse.BodyHandlers.discarding());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
