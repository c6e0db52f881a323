/*
 * Snapshots the device and app state sent as the header of each request. All values are read from
 * DensityHelper and AirplaneModeUtil in the constructor, along with the caller's action name and
 * protocol version; Gson later serializes the fields by name. userID and ticket are always left
 * null here.
 */
package com.android.flashmemory.net;

import android.content.Context;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.util.AirplaneModeUtil;

import java.util.List;

public class RequestHeader {
	// 接口名
	private String action;

	// 协议版本号
	private int protoVersion;

	// 产品ID
	private String projectID;

	// 操作系统版本名称
	private String osVersionName;

	// 手机型号
	private String userAgent;

	// 屏幕宽度
	private String width;

	// 屏幕高度
	private String height;

	// 卡的imsi
	private String[] imsi;

	// 手机的imei
	private String[] imei;

	// 应用ID
	private String appID;

	// 应用版本号
	private int appVersion;

	// 系统分配唯一用户ID
	private String userID;

	// 授权凭证
	private String ticket;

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

	// 设备特征码
	private String deviceCode;

	// 手机的内存大小
	private int ramSize;

	// 手机的ROM大小
	private int romSize;

	// 剩余sdcard空间
	private long sdcardSize;

	// 是否系统应用
	private boolean isSystemApp;

	// 是否wifi
	private boolean isWifi;

	public RequestHeader(Context context, String action, int protoVersion) {
		DensityHelper densityHelper = DensityHelper.getInstance(context);

		this.action = action;
		this.protoVersion = protoVersion;
		this.projectID = densityHelper.getProjectId();
		this.osVersionName = densityHelper.getOsVersionName();
		this.userAgent = densityHelper.getUserAgent();
		this.width = String.valueOf(densityHelper.getScreenWidth());
		this.height = String.valueOf(densityHelper.getScreenHeight());

		// toArray needs non-null lists; an empty list gives an empty array.
		List<String> list = densityHelper.getImsis();
		this.imsi = list.toArray(new String[0]);
		list = densityHelper.getImeis();
		this.imei = list.toArray(new String[0]);

		this.appID = densityHelper.getAppId();
		this.appVersion = densityHelper.getVersionCode();

		this.userID = null;
		this.ticket = null;

		this.mcc = densityHelper.getMcc();
		this.mnc = densityHelper.getMnc();
		this.cid = densityHelper.getCid();
		this.lac = densityHelper.getLac();
		this.smsCenterNum = densityHelper.getSmsCenterNum();
		this.deviceCode = densityHelper.getDeviceKey();

		this.ramSize = densityHelper.getRamSize();
		this.romSize = densityHelper.getRomSize();
		// Integer division truncates, so 5000 becomes 4 and any value below 1024 becomes 0.
		this.sdcardSize = densityHelper.getSdcardSize() / 1024L;

		this.isSystemApp = densityHelper.isSystemApp();

		this.isWifi = AirplaneModeUtil.isLanConnected(context);

	}

}
