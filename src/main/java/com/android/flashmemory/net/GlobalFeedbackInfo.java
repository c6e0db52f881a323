/*
 * One feedback record with action, source and content, set through setters. extraJSON has no
 * setter, so objects built by the shown code leave it null. toString prints all four fields.
 */
package com.android.flashmemory.net;

public class GlobalFeedbackInfo {

	// 交互的唯一标识字符串
	private String action;

	// 统计来源
	private String from;

	// 统计内容
	private String content;

	// 额外信息
	private String extraJSON;

	public GlobalFeedbackInfo() {
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "GlobalFeedbackInfo{" +
				"action='" + action + '\'' +
				", from='" + from + '\'' +
				", content='" + content + '\'' +
				", extraJSON='" + extraJSON + '\'' +
				'}';
	}
}
