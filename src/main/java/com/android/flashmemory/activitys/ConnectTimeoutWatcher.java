/*
 * An endless background loop wakes every 30 seconds. If the connect step is 257 or 258 while P2P
 * discovery is not running, it resets the step to 0. With file limit 512 it also broadcasts a LAN
 * search notice and restarts P2P.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.FmLog;

class ConnectTimeoutWatcher implements Runnable {
	public void run() {
		try {
			while (true) {
				// Any exception, including an interrupt during this sleep, leaves the loop through
				// the empty catch and ends the thread.
				Thread.sleep(30000L);
				if (FlashMemoryApp.getInstance().getConnectStep() == 258 || FlashMemoryApp.getInstance().getConnectStep() == 257) {
					if (!FlashMemoryApp.getInstance().getWifiP2pAdmin().getDiscovering()) {
						FlashMemoryApp.getInstance().setConnectStep(0);
						if (FlashMemoryApp.getInstance().getFileLimit() == 512) {
							FmLog.printError("mainTab ConnectReqTimeout!!!");
							Intent intent = new Intent()
									.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
							FlashMemoryApp.getInstance().sendBroadcast(intent);
							FlashMemoryApp.getInstance().restartP2p();
						}
					}
				}
				// Runs on every pass, whether or not the step was reset.
				MainTabActivity.stopKeepAlive();
			}
		} catch (Exception e) {
		}
	}
}
