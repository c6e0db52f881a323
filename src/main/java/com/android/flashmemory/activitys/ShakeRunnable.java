/*
 * Loop body for the shake-connect thread, advertising and discovering the same service name each
 * round.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.wifi.WifiP2pAdmin;

/**
 * While shake-connect lasts, advertises this phone and looks for the other shaken phone over
 * Wi-Fi Direct every few seconds, counting the rounds in shakeCount. stopShake ends it by
 * interrupting the thread.
 */
class ShakeRunnable implements Runnable {

	final MainTabActivity activity;

	ShakeRunnable(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WifiP2pAdmin admin = activity.flashApp.getWifiP2pAdmin();
		try {
			// An interrupt during sleep throws InterruptedException, which clears the flag, so in
			// that case the catch below is what ends the loop.
			while (!Thread.currentThread().isInterrupted()) {
				activity.shakeCount++;
				admin.advertiseService("_shake_connect");
				admin.startServiceDiscovery("_shake_connect");
				Thread.sleep(5000L);
			}
		} catch (InterruptedException e) {
			// stopped by stopShake
		}
	}

}
