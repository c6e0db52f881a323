package com.android.flashmemory.activitys;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsListener implements DialogInterface.OnClickListener {
	final MainTabActivity host;

	WifiSettingsListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		Intent localIntent = new Intent(
				"android.settings.WIFI_SETTINGS");
		// Request code 9999 identifies this return; waitingResult is set after the settings screen
		// is launched.
		this.host.startActivityForResult(localIntent, 9999);
		this.host.waitingResult = true;
	}
}
