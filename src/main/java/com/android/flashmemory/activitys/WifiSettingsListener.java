/*
 * Opens the system Wi-Fi settings for a result with request code 9999 and then sets the activity's
 * waitingResult flag.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsListener implements DialogInterface.OnClickListener {
	final MainTabActivity host;

	WifiSettingsListener(MainTabActivity host) {
		this.host = host;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		Intent intent = new Intent(
				"android.settings.WIFI_SETTINGS");
		this.host.startActivityForResult(intent, 9999);
		this.host.waitingResult = true;
	}
}
