package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
	final MainTabActivity host;

	NoopDialogListener(MainTabActivity host) {
		this.host = host;
	}

	/**
	 * Does nothing; the click changes no host state.
	 */
	public void onClick(DialogInterface dialog,
			int which) {
	}
}
