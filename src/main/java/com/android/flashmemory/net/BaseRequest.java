/*
 * Base for request bodies; Gson serializes the header under its field name alongside subclass
 * fields.
 */
package com.android.flashmemory.net;

public abstract class BaseRequest {
	private RequestHeader headerRequest;
	
	public BaseRequest(RequestHeader headerRequest) {
		this.headerRequest = headerRequest;
	}
}
