package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class StopSearchDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity host;

	StopSearchDialogListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Stops the search but, unlike ConfirmCloseListener, leaves dialogShowing and dismissal
		// alone.
		this.host.flashApp.goHome();
	}
}
