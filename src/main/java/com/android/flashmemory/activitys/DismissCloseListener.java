/*
 * Negative-button handler for the close prompt: it clears the activity's dialogShowing flag and
 * dismisses the dialog, without the goHome call the confirm handler makes.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class DismissCloseListener implements
		DialogInterface.OnClickListener {
	final MainTabActivity host;

	DismissCloseListener(MainTabActivity activity) {
		this.host = activity;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		this.host.dialogShowing = false;
		dialog.dismiss();
	}
}
