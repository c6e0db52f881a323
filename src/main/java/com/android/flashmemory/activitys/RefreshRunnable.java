/*
 * Runs searchIfEmpty only while the activity is active and the connect step is 0; otherwise it
 * does nothing.
 */
package com.android.flashmemory.activitys;

class RefreshRunnable implements Runnable {
	final MainTabActivity host;

	RefreshRunnable(MainTabActivity host) {
		this.host = host;
	}

	public void run() {
		if ((this.host.isActive()) && (this.host.flashApp.getConnectStep() == 0))
			this.host.searchIfEmpty();
	}
}
