/*
 * Holds one app entry from the server's app list. Gson fills the private fields by JSON key name
 * through the IntervalListResponse array. Only a few fields are exposed through getters; the rest
 * are carried but not read by the shown code.
 */
package com.android.flashmemory.net;

public class AppItem {
	private String id = null;
	// 应用名称
	private String name = null;
	// 应用类型
	private String type = null;
	private String appVersion = null;
	private int versionCode = 0;
	private String appProject = null;
	// 应用Icon地址
	private String iconURL = null;
	// 应用包名
	private String packageName = null;
	// 应用下载地址
	private String packageURL = null;
	// 应用包大小
	private int packageSize = 0;
	// 应用下载量级
	private int appLevel = 0;
	private String appDesc = null;
	private String crcCode = null;
	private String updateTime = null;
	private int appPrice = 0;
	private int onlineNum = 0;
	private int commentNum = 0;
	private String gameDetalURLs = null;
	private String gameSoundsURL = null;
	private String language = null;
	private int tag = 0;
	private String masterIconURL = null;
	/**
	 * Gson builds this object through the implicit no-argument constructor, so these initial
	 * values remain when the response omits the key.
	 */
	private int incomeType = 23;
	private String activityTitle = null;
	private String activityBriefInfo = null;
	private String activityURL = null;
	private int updateStyle = 27;
	private String releaseNote = null;

	// Getters
	public int getAppLevel() {
		return appLevel;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getIconURL() {
		return iconURL;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackageURL() {
		return packageURL;
	}

	public int getPackageSize() {
		return packageSize;
	}
}
