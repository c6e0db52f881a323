package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class NoopDismissListener implements DialogInterface.OnDismissListener {
	final MainTabActivity host;

	NoopDismissListener(MainTabActivity host) {
		this.host = host;
	}

	/**
	 * Does nothing on dismiss; dialogShowing is left as it was.
	 */
	public void onDismiss(DialogInterface dialog) {
	}
}
