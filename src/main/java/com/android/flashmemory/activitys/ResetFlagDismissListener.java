/*
 * Clears the activity's dialogShowing flag whenever the dialog is dismissed, by a button or by
 * cancelling.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class ResetFlagDismissListener implements
		DialogInterface.OnDismissListener {
	final MainTabActivity host;

	ResetFlagDismissListener(MainTabActivity host) {
		this.host = host;
	}

	public void onDismiss(DialogInterface dialog) {
		this.host.dialogShowing = false;
	}
}
