/*
 * Extends the plain request with what an asynchronous, logged call needs: the URL actually called,
 * the callback URL, and the business fields copied into the event log. The inherited request URL
 * is not called directly but forwarded as a header. eventLogId is filled only after the event row
 * is persisted.
 */
package my.com.dravelix.ws.client.data;

public class AsyncWebServicesRequest<E, T> extends WebServicesRequest<E, T> {

	private String asyncWebServiceUrl;
	private String callbackUrl;	
	/**
	 * Held as text because it is sent as a header value; persistAndInvoke sets it from the
	 * generated integer key, so 42 becomes "42".
	 */
	private String eventLogId;
	
	private String mallIndicator;
	private String trxType;
	private String clientTrxId;
	
	
	/**
	 * Only the call URL, entity and response type are set here, so the request URL, HTTP method
	 * and other fields need their setters before use.
	 */
	public AsyncWebServicesRequest(String asyncWebServiceUrl, E requestEntity, Class<T> responseType) {
		super(requestEntity, responseType);
		this.asyncWebServiceUrl = asyncWebServiceUrl;
	}

	
	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getEventLogId() {
		return eventLogId;
	}
	
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	
	public void setEventLogId(String eventLogId) {
		this.eventLogId = eventLogId;
	}
	
	public String getAsyncWebServiceUrl() {
		return asyncWebServiceUrl;
	}
	
	public void setAsyncWebServiceUrl(String asyncWebServiceUrl) {
		this.asyncWebServiceUrl = asyncWebServiceUrl;
	}


	public String getMallIndicator() {
		return mallIndicator;
	}


	public String getTrxType() {
		return trxType;
	}


	public String getClientTrxId() {
		return clientTrxId;
	}


	public void setMallIndicator(String mallIndicator) {
		this.mallIndicator = mallIndicator;
	}


	public void setTrxType(String trxType) {
		this.trxType = trxType;
	}


	public void setClientTrxId(String clientTrxId) {
		this.clientTrxId = clientTrxId;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AsyncWebServicesRequest [asyncWebServiceUrl=");
		builder.append(asyncWebServiceUrl);
		builder.append(", callbackUrl=");
		builder.append(callbackUrl);
		builder.append(", clientTrxId=");
		builder.append(clientTrxId);
		builder.append(", eventLogId=");
		builder.append(eventLogId);
		builder.append(", mallIndicator=");
		builder.append(mallIndicator);
		builder.append(", trxType=");
		builder.append(trxType);
		builder.append("]");
		
		// The inherited fields come first, giving "WebServicesRequest
		// [...]||AsyncWebServicesRequest [...]".
		return super.toString() + "||" + builder.toString();
	}
	
	
}
