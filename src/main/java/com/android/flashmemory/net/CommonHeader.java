/*
 * Captures device, network and user identity for the upload body. Every value comes from
 * DensityHelper, the app's user data or AirplaneModeUtil, and it is read once when the object is
 * constructed; no setters exist. Gson serializes it as UploadPackage's header, and toString prints
 * all fields for logging. A header built before the connection or user changes therefore reports
 * the old values.
 */
package com.android.flashmemory.net;

import android.content.Context;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.AirplaneModeUtil;

import java.util.List;

public class CommonHeader {

	// 系统分配唯一用户ID
	private String userID;

	// 产品ID
	private String projectID;

	// 渠道号
	private String channelID;

	// 操作系统版本名称‘2.3.5’
	private String osVersionName;

	// 设备标识
	private String userAgent;

	// 客户端版本号
	private String clientVersion;

	// 移动国家代号
	private String mcc;

	// 移动网络代号
	private String mnc;

	// 基站编号
	private String cid;

	// 位置区域码
	private String lac;

	// 短信中心号码
	private String smsCenterNum;

	// 移动设备国际身份码
	private List imeis;

	// 移动用户国际标识
	private List imsis;

	// 是否系统应用
	private boolean isSystemApp;

	// 是否wifi
	private boolean isWifi;

	public CommonHeader(Context context) {
		DensityHelper densityHelper = DensityHelper.getInstance(context);

		// The user id field is filled from the user data's name, not its id.
		this.userID = FlashMemoryApp.getInstance().getUserData().getName();
		this.projectID = densityHelper.getProjectId();
		this.channelID = densityHelper.getChannelId();
		this.osVersionName = densityHelper.getOsVersionName();
		this.userAgent = densityHelper.getUserAgent();
		this.clientVersion = densityHelper.getVersionName();

		this.imsis = densityHelper.getImsis();
		this.imeis = densityHelper.getImeis();

		this.mcc = densityHelper.getMcc();
		this.mnc = densityHelper.getMnc();
		this.cid = densityHelper.getCid();
		this.lac = densityHelper.getLac();
		this.smsCenterNum = densityHelper.getSmsCenterNum();

		this.isSystemApp = densityHelper.isSystemApp();

		// Wi-Fi state as measured at this moment, not refreshed later.
		this.isWifi = AirplaneModeUtil.isLanConnected(context);
	}

	@Override
	public String toString() {
		return "CommonHeader{" +
				"userID='" + userID + '\'' +
				", projectID='" + projectID + '\'' +
				", channelID='" + channelID + '\'' +
				", osVersionName='" + osVersionName + '\'' +
				", userAgent='" + userAgent + '\'' +
				", clientVersion=" + clientVersion +
				", mcc='" + mcc + '\'' +
				", mnc='" + mnc + '\'' +
				", cid='" + cid + '\'' +
				", lac='" + lac + '\'' +
				", smsCenterNum='" + smsCenterNum + '\'' +
				", imeis=" + imeis +
				", imsis=" + imsis +
				", isSystemApp=" + isSystemApp +
				", isWifi=" + isWifi +
				'}';
	}
}
