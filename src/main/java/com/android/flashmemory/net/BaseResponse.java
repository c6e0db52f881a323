/*
 * Base for response bodies; Gson fills the header field from the reply JSON.
 */
package com.android.flashmemory.net;

public abstract class BaseResponse {

	private ResponseHeader headerResponse;
}
