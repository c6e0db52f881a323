package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class ResetFlagDismissListener implements
		DialogInterface.OnDismissListener {
	final MainTabActivity host;

	ResetFlagDismissListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onDismiss(DialogInterface paramDialogInterface) {
		// Any dismissal, by button or otherwise, clears the flag.
		this.host.dialogShowing = false;
	}
}
