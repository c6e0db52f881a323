package com.android.update;

/**
 * Stand-in for the app-update SDK's answer (com.android.update): the update that the last check
 * found, as UpdateManager keeps it.
 */
public class UpgradeInfo {
	/** MD5 of the offered APK, lower-case hex; null when no update is kept. */
	public String md5;
	/** Version code of the offered APK, as decimal text. */
	public String name;
	/** Kind of the update: the check's result code, 211 or 212. */
	public int versionCode;
	/** Release notes. */
	public String description;
	/** Where the APK is downloaded from. */
	public String url;
}
