/*
 * Request body for the interval list call, carrying only the inherited header.
 */
package com.android.flashmemory.net;

public class IntervalListRequest extends BaseRequest {
	public IntervalListRequest(RequestHeader headerRequest) {
		super(headerRequest);
	}
}
