package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class ConfirmCloseListener implements
		DialogInterface.OnClickListener {
	final MainTabActivity host;

	ConfirmCloseListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Resets the shared dialogShowing flag, then stops the search and dismisses the dialog.
		this.host.dialogShowing = false;
		this.host.flashApp.goHome();
		paramDialogInterface.dismiss();
	}
}
