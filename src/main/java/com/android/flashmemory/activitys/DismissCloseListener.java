package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class DismissCloseListener implements
		DialogInterface.OnClickListener {
	final MainTabActivity host;

	DismissCloseListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Clears dialogShowing without stopping the search, unlike ConfirmCloseListener.
		this.host.dialogShowing = false;
		paramDialogInterface.dismiss();
	}
}
