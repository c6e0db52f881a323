/*
 * Dialog click listener that sends the app home, stops P2P, releases the store and wake lock,
 * cancels notices, resets all state, then dismisses the dialog.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	
	final NewConnectionActivity activity;
	
	ConfirmDialogListener(NewConnectionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {	
		activity.app.goHome();
		activity.app.stopP2p();
		activity.app.releaseStore();
		activity.app.releaseWakeLock();
		activity.app.cancelAllNotices();
		activity.app.resetAll();
		dialog.dismiss();
	}

}
