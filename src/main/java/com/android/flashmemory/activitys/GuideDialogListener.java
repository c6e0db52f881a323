/*
 * Links two guide steps: however the dialog is dismissed, including back or a tap outside,
 * HomeActivity's showOverlay runs next.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

/**
 * After the NFC guide dialog closes, the home guide goes on with the overlay.
 */
class GuideDialogListener implements DialogInterface.OnDismissListener {

	final HomeActivity activity;

	GuideDialogListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.showOverlay();
	}

}
