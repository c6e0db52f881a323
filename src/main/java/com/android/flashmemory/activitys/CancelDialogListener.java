package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final NewConnectionActivity activity;
	
	CancelDialogListener(NewConnectionActivity a) {
		activity = a;
	}
	
	/**
	 * Calls only goHome and then dismisses; no other state is touched.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		activity.app.goHome();
		arg0.dismiss();
	}

}
