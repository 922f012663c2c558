/*
 * Static entry points for calling web services with JSON bodies through one shared RestTemplate
 * taken from a Spring context. invoke makes a direct call and returns the converted body.
 * persistAndInvoke first inserts an event log row with status NEW. It then sends the request to
 * the asynchronous URL with headers carrying the row id, the real target URL, the callback URL and
 * the method. updateEventLogStatus handles the callback side, writing the reported status and the
 * raw callback body back onto that row.
 */
package my.com.dravelix.ws.client.jackson;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import my.com.dravelix.ws.client.constants.EventStatus;
import my.com.dravelix.ws.client.dao.BasicEventLogDao;
import my.com.dravelix.ws.client.dao.EventLogDao;
import my.com.dravelix.ws.client.data.AsyncWebServicesRequest;
import my.com.dravelix.ws.client.data.EventLog;
import my.com.dravelix.ws.client.data.WebServicesRequest;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public final class WebServicesHelper {
	
	private static final String APP_CONTEXT_FILENAME = "META-INF/spring/ConnectorClientUtils-context.xml";
	private static final RestTemplate REST_TEMPLATE;
	private static final ObjectMapper OBJECT_MAPPER;
	
	static {
		// Runs once when the class loads. If the context file or its restTemplate bean is missing,
		// the class fails to initialise and every later use of it throws.
		ApplicationContext appContext = new ClassPathXmlApplicationContext(APP_CONTEXT_FILENAME);
		REST_TEMPLATE = (RestTemplate) appContext.getBean("restTemplate");
		OBJECT_MAPPER = new ObjectMapper();
	}
	
	private WebServicesHelper() {
		
	}
	
	/**
	 * Invoke the request url with a json body
	 * 
	 * @param request
	 * @return the response body
	 */
	public static <E, T> T invoke(WebServicesRequest<E, T> request) {
		HttpHeaders httpHeaders = createJsonHttpHeaders();
		HttpEntity<E> httpEntity = new HttpEntity<E>(request.getRequestEntity(), httpHeaders);
		
		ResponseEntity<T> response = REST_TEMPLATE.exchange(request.getRequestUrl(), 
												request.getHttpMethod(), 
												httpEntity, 
												request.getResponseType());
		
		// Only the body converted to the response type is returned; the status code and response
		// headers are dropped.
		return response.getBody();
	}
	
	/**
	 * Issue async request to proxy. Request will be persisted.
	 * 
	 * @param connection
	 * @param request
	 */
	public static <E, T> void persistAndInvoke(Connection connection, AsyncWebServicesRequest<E, T> request) {
		// Must run before the headers are built, because the eventlog id header is read from the
		// request, which holds the generated key only after this step.
		EventLog eventLog = persistEvent(connection, request);
		request.setEventLogId(Integer.toString(eventLog.getId()));
		
		HttpHeaders httpHeaders = createJsonHttpHeaders();
		addApplicationHeaders(httpHeaders, request);
		HttpEntity<E> httpEntity = new HttpEntity<E>(request.getRequestEntity(), httpHeaders);
		
		// The reply is read as a String and ignored. If this call throws, the row already inserted
		// stays at NEW unless the caller rolls back the connection.
		REST_TEMPLATE.exchange(request.getAsyncWebServiceUrl(), 
												request.getHttpMethod(), 
												httpEntity, 
												String.class);
	}
	
	/**
	 * Update the event log from the "eventId" and "status" parameters, storing the request body as details.
	 * 
	 * @param connection
	 * @param servletRequest
	 */
	public static void updateEventLogStatus(Connection connection, HttpServletRequest servletRequest) {
		String eventDetails = "";
		String eventLogId = "";
		String eventStatus = "";

		try {
			InputStream rawBodyInputStream = servletRequest.getInputStream();
			// The whole body is read as UTF-8 text before the parameters. Once the stream is
			// consumed, the servlet container no longer parses a form-encoded body, so eventId and
			// status are expected in the query string.
			eventDetails = IOUtils.toString(rawBodyInputStream, "UTF-8");
			eventLogId = servletRequest.getParameter("eventId");
			eventStatus = servletRequest.getParameter("status");
			
			// A missing or empty eventId skips the update without notice, while a non-numeric one
			// makes Integer.valueOf throw NumberFormatException in updateEvent.
			if(eventLogId != null && eventLogId.length() > 0) {
				updateEvent(connection, eventLogId, eventStatus, eventDetails);
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static<E, T> void addApplicationHeaders(HttpHeaders httpHeaders, AsyncWebServicesRequest<E, T> request) {
		httpHeaders.set("xx-eventlog-id-xx", request.getEventLogId());
		httpHeaders.set("xx-forward-url-xx", request.getRequestUrl());
		httpHeaders.set("xx-callback-url-xx", request.getCallbackUrl());
		httpHeaders.set("xx-http-forward-method-xx", request.getHttpMethod().name());
	}
	
	private static HttpHeaders createJsonHttpHeaders() {
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setContentType(MediaType.APPLICATION_JSON);
		
		return httpHeaders;
	}
	
	private static<E, T> EventLog persistEvent(Connection connection, AsyncWebServicesRequest<E, T> request) {
		EventLogDao eventLogDao = new BasicEventLogDao(connection);
		EventLog eventLog = toEventLog(request);
		eventLog = eventLogDao.persist(eventLog);
		
		return eventLog;
	}
	
	private static<E, T> EventLog toEventLog(AsyncWebServicesRequest<E, T> request) {
		EventLog eventLog = new EventLog();
		eventLog.setRequestUrl(request.getRequestUrl());
		eventLog.setMallIndicator(request.getMallIndicator());
		eventLog.setTrxType(request.getTrxType());
		eventLog.setClientTrxId(request.getClientTrxId());
		eventLog.setStatus(EventStatus.NEW.toString());
		eventLog.setCallbackUrl(request.getCallbackUrl());
		// A null HTTP method throws NullPointerException here, before anything is inserted.
		eventLog.setHttpMethod(request.getHttpMethod().name());
		
		String requestBodyInStr = toJsonString(request.getRequestEntity());
		eventLog.setRequestBody(requestBodyInStr);
		
		return eventLog;
	}
	
	private static<T> String toJsonString(T requestObject) {
		String result = "";
		// A null entity fails on getClass with NullPointerException, and a class that Jackson
		// cannot serialize is rejected before any write is attempted.
		if(OBJECT_MAPPER.canSerialize(requestObject.getClass())) {
			try {
				result = OBJECT_MAPPER.writeValueAsString(requestObject);
			} catch (IOException ex) {
				throw new RuntimeException("unable to serialize the object", ex);
			}
			
		} else {
			throw new IllegalArgumentException(requestObject.getClass() + " cannot be serialized");
		}
		
		return result;
	}
	
	private static void updateEvent(Connection connection, String eventLogId, String eventStatus, String eventDetails) {
		EventLogDao eventLogDao = new BasicEventLogDao(connection);
		// The returned row count is ignored, so an id with no matching row passes unnoticed.
		eventLogDao.updateEventById(Integer.valueOf(eventLogId), eventStatus, eventDetails);
	}
}
