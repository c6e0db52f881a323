/*
 * Holds a set of public, mutable settings with defaults: device identifiers, locale and build
 * fields, screen size, three number lists, feature flags, a repeat interval and two service URLs.
 * Nothing in the class reads or validates them, so callers set and read the fields directly.
 */
package com.android.flashmemory.media;

public class AppConfig {
	
	public String imsi = "";
	public String imei = "";
	public String positiveText = "";
	public String wifiMac = "";
	public String bluetoothMac = "";
	public String cpuSerial  = "";
	public String versionName = "";

	public String language = "";
	public String footer = "";
	public String channel = "";
	public String project = "";
	
	public String[] numberListA = null;
	public String[] numberListB = null;
	public String[] numberListC = null;
	
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int operatorType = 0;
	public int versionCode = 0;
	public boolean enableA = false;
	
	public boolean enableB = false;
	public boolean enableC = false;
	
	
	// three days in milliseconds
	public int intervalMillis = 259200000;
	public String serverUrl = "http://config.example:8800/service/";
	public String upgradeUrl = "http://updates.example/check.action";
	public String appId = "YOUR_APP_ID";
	
	public AppConfig(){
		
		// Each list starts with exactly one entry, so readers get a non-null array unless a caller
		// replaces it.
		numberListA = new String[]{"10086"};
		numberListB = new String[]{"10086"};
		numberListC = new String[]{"10086"};
	}
	
	


}
