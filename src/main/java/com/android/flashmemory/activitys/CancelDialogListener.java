package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final NewConnectionActivity activity;
	
	CancelDialogListener(NewConnectionActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Calls only goHome and then dismisses; no other state is touched.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.app.goHome();
		dialog.dismiss();
	}

}
