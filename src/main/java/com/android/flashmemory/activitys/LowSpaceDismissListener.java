/*
 * Button handler for the low-space dialog on NewHomeActivity; it does nothing beyond closing the
 * dialog.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class LowSpaceDismissListener implements DialogInterface.OnClickListener {
	
	final NewHomeActivity activity;

	LowSpaceDismissListener(NewHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only dismisses; which button was pressed makes no difference.
		dialog.dismiss();
	}

}
