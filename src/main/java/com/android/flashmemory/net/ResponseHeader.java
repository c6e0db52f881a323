/*
 * Header that Gson reads from each reply. The constants give the status strings defined for the
 * status field.
 */
package com.android.flashmemory.net;

public class ResponseHeader {
	public static final String SUCCESS = "SUCCESS";
	public static final String ERROR = "ERROR";
	public static final String PARAM_ERROR = "PARAM_ERROR";
	public static final String UNKNOW_ERROR = "UNKNOW_ERROR";

	// 接口名
	private String action;

	// 调用状态
	private String status;

	// 用户ID
	private String userID;
	
}
