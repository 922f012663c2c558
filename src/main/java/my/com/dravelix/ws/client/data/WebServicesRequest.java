/*
 * Describes one synchronous JSON call: the entity sent as the body, the URL and HTTP method, and
 * the class that the response body is converted into. E is the body type and T the response type,
 * which WebServicesHelper.invoke returns.
 */
package my.com.dravelix.ws.client.data;

import org.springframework.http.HttpMethod;

public class WebServicesRequest<E, T> {

	private E requestEntity;
	private String requestUrl;
	private HttpMethod httpMethod;
	/**
	 * Binds T at runtime, since a generic parameter alone cannot tell the converter what to build.
	 */
	private Class<T> responseType;
	
	/**
	 * URL and HTTP method are left null here and must be set before invoke, which passes both to
	 * RestTemplate.exchange.
	 */
	public WebServicesRequest(E requestEntity, Class<T> responseType) {
		this.requestEntity = requestEntity;
		this.responseType = responseType;
	}
	
	
	public E getRequestEntity() {
		return requestEntity;
	}

	
	public String getRequestUrl() {
		return requestUrl;
	}


	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	
	public void setRequestEntity(E requestEntity) {
		this.requestEntity = requestEntity;
	}

	
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}


	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	
	public Class<T> getResponseType() {
		return responseType;
	}
	
	public void setResponseType(Class<T> responseType) {
		this.responseType = responseType;
	}

	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WebServicesRequest [httpMethod=");
		builder.append(httpMethod);
		builder.append(", requestEntity=");
		builder.append(requestEntity);
		builder.append(", requestUrl=");
		builder.append(requestUrl);
		builder.append(", responseType=");
		builder.append(responseType);
		builder.append("]");
		return builder.toString();
	}


}
