package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity host;

	NoopDialogListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	/**
	 * Does nothing; the click changes no host state.
	 */
	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
	}
}
