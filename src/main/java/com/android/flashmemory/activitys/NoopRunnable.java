package com.android.flashmemory.activitys;

class NoopRunnable implements Runnable {
	final MainTabActivity host;

	NoopRunnable(MainTabActivity host) {
		this.host = host;
	}

	/**
	 * Does nothing; posting it changes no state.
	 */
	public void run() {
	}
}
