/*
 * Sends this app's own APK over Bluetooth when a dialog button is clicked. It builds an
 * ACTION_SEND intent carrying the APK file as a stream and asks the package manager for every
 * activity that can handle it. It keeps those whose process name contains "bluetooth" and launches
 * one of them directly for a result.
 */
package com.android.flashmemory.activitys;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.FmLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BluetoothShareClickListener implements DialogInterface.OnClickListener {
	
	final InviteNewActivity activity;

	private InviteNewActivity inviteActivity = null;
	
	public BluetoothShareClickListener(InviteNewActivity activity, InviteNewActivity inviteActivity) {
		this.activity = activity;
		
		this.inviteActivity = inviteActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final PackageManager packageManager = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
									
		File apkFile = FlashMemoryApp.getInstance().getAppApkFile("com.android.flashmemory");
		Uri data = Uri.fromFile(apkFile);
		
		intent.putExtra(Intent.EXTRA_STREAM, data);
		final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		Iterator<ResolveInfo> it = list.iterator();
		// Keyed by process name, so when two matching activities share a process only the later
		// one is kept.
		Map<String, ActivityInfo> btActivityMap = new HashMap<String, ActivityInfo>();
		try {
			while (it.hasNext()) {
				final ActivityInfo activityInfo = it.next().activityInfo;
				final String pkgName = activityInfo.applicationInfo.processName;
				if (pkgName.contains("bluetooth")) {										
					btActivityMap.put(pkgName, activityInfo);
				}
			}
			if (btActivityMap.size() > 0) {
				// The stock Bluetooth package is preferred, then the MediaTek one. Failing both,
				// the first value from HashMap iteration is used, and that order is unspecified.
				ActivityInfo ai = btActivityMap.get("com.android.bluetooth");
				if (ai == null) {
					ai = btActivityMap.get("com.mediatek.bluetooth");
				}
				if (ai == null) {
					Iterator<ActivityInfo> infoIt = btActivityMap.values().iterator();
					while (infoIt.hasNext()) {
						ai = infoIt.next();
						break;
					}
				}
				
				if (ai != null) {					
					String pkg = ai.packageName;
					String cls = ai.name;
					intent.setComponent(new ComponentName(pkg, cls));
					dialog.dismiss();
					activity.startActivityForResult(intent, 8192);
				}
			} else {
				// With no candidate at all the dialog stays open and a can-not-find-Bluetooth
				// toast is shown.
				inviteActivity.showToast(R.string.can_not_find_bt);
			}
		} catch (Exception e) {
			// Any exception during lookup or launch is logged and reported with the
			// start_hotspot_error string.
			FmLog.error("创建热点异常：", e);
			inviteActivity.showToast(R.string.start_hotspot_error);
		}
	}

}
