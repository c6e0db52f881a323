/*
 * Closes the share panel only if more than 2500 ms have passed since sLastAnimTime, so a recent
 * animation keeps the panel open.
 */
package com.android.flashmemory.activitys;

class HideTipRunnable implements Runnable {
	final MainTabActivity host;

	HideTipRunnable(MainTabActivity activity) {
		this.host = activity;
	}

	public void run() {
		if (System.currentTimeMillis() - MainTabActivity.sLastAnimTime > 2500L)
			this.host.toggleSharePanel(false);
	}
}
