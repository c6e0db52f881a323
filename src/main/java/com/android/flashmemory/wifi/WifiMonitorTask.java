package com.android.flashmemory.wifi;

import android.content.Intent;

import com.android.flashmemory.FlashMemoryApp;

/**
 * Every 15 s resets the connect step when the state is 257 or 258. It broadcasts a LAN search when
 * the entry mode (file limit) is 512, and calls stopGroupThread on every cycle.
 */
class WifiMonitorTask  implements Runnable {

	final WifiP2pAdmin admin;
	WifiMonitorTask(WifiP2pAdmin p2pAdmin) {
		admin = p2pAdmin;
	}

	@Override
	public void run() {
		try{
		// The loop has no exit condition; it ends only on an exception, including an interrupt
		// during sleep.
		while (true) {
			Thread.sleep(15000L);
			if (FlashMemoryApp.getInstance().getConnectState() == 258
					|| FlashMemoryApp.getInstance().getConnectState() == 257) {
				FlashMemoryApp.getInstance().setConnectStep(0);
				if (FlashMemoryApp.getInstance().getFileLimit() == 512) {
					Intent intent = new Intent()
							.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
					FlashMemoryApp.getInstance().sendBroadcast(intent);
				}
			}
			admin.stopGroupThread();
		}
		} catch (Exception e) {
			// monitoring ends when the thread is interrupted or fails
		}
	}

}
