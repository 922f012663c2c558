/*
 * Mutable holder for one EVENT_LOG row. It is filled from an asynchronous request before insertion
 * and passed to the DAO, which binds its fields to the insert statement in a fixed order. It
 * carries no last_updated value because the database sets that column.
 */
package my.com.dravelix.ws.client.data;

public class EventLog {
	/**
	 * Null until BasicEventLogDao.persist stores the generated key, so unboxing it before persist
	 * would throw NullPointerException.
	 */
	private Integer id;
	private String requestUrl;
	private String requestBody;
	private String mallIndicator;
	private String trxType;
	private String clientTrxId;
	/**
	 * Set to the name "NEW" when the row is created, but any string the callback passes can
	 * replace it later.
	 */
	private String status;
	/**
	 * Null on insert from the helper, while the status update stores the callback's raw request
	 * body here.
	 */
	private String errorMsg;
	private String callbackUrl;
	private String httpMethod;
	
	
	public Integer getId() {
		return id;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getRequestBody() {
		return requestBody;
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
	
	public String getStatus() {
		return status;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	
	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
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

	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	
	public String getHttpMethod() {
		return httpMethod;
	}
	
	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	@Override
	public String toString() {
		// Fields appear in alphabetical order, and the request body is included in full.
		StringBuilder builder = new StringBuilder();
		builder.append("EventLog [callbackUrl=");
		builder.append(callbackUrl);
		builder.append(", clientTrxId=");
		builder.append(clientTrxId);
		builder.append(", errorMsg=");
		builder.append(errorMsg);
		builder.append(", httpMethod=");
		builder.append(httpMethod);
		builder.append(", id=");
		builder.append(id);
		builder.append(", mallIndicator=");
		builder.append(mallIndicator);
		builder.append(", requestBody=");
		builder.append(requestBody);
		builder.append(", requestUrl=");
		builder.append(requestUrl);
		builder.append(", status=");
		builder.append(status);
		builder.append(", trxType=");
		builder.append(trxType);
		builder.append("]");
		return builder.toString();
	}

	
	


	
}
