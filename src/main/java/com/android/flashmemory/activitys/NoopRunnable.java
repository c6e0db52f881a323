package com.android.flashmemory.activitys;

class NoopRunnable implements Runnable {
	final MainTabActivity host;

	NoopRunnable(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	/**
	 * Does nothing; posting it changes no state.
	 */
	public void run() {
	}
}
