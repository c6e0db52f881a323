/*
 * Dialog click handler that calls goHome on the app, without touching dialogShowing or dismissing
 * the dialog itself.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class StopSearchDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity host;

	StopSearchDialogListener(MainTabActivity host) {
		this.host = host;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		this.host.flashApp.goHome();
	}
}
