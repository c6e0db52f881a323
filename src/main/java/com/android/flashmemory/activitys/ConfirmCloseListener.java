/*
 * Positive-button handler for a close prompt: it clears the activity's dialogShowing flag, calls
 * goHome on the shared app object, then dismisses the dialog.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class ConfirmCloseListener implements
		DialogInterface.OnClickListener {
	final MainTabActivity host;

	ConfirmCloseListener(MainTabActivity activity) {
		this.host = activity;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		this.host.dialogShowing = false;
		this.host.flashApp.goHome();
		dialog.dismiss();
	}
}
