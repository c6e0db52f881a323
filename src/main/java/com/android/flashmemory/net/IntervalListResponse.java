/*
 * Reply to the interval list call: enable switch, reporting interval and full app list, filled by
 * Gson.
 */
package com.android.flashmemory.net;

public class IntervalListResponse extends BaseResponse {
	// 游戏大厅开关
	private int enable;

	// 统计接口调用间隔
	private int interval;

	// 全量列表
	private AppItem[] hallApplications;

	// Getters
	public AppItem[] getHallApplications() {
		return hallApplications;
	}
	
	public int getEnable() {
		return enable;
	}
	
	public int getInterval() {
		return interval;
	}
}
