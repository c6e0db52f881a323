/*
 * Runnable that shows the connected text on the activity only if WLAN is on when it runs.
 */
package com.android.flashmemory.activitys;

class DelayedCheckRunnable implements Runnable {
	
	final NewConnectionActivity activity;
	
	DelayedCheckRunnable(NewConnectionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.app.isWlanOn()) {
			activity.showConnectedText();
		}
	}

}
