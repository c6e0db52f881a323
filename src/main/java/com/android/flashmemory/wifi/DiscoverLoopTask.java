/*
 * A Runnable that keeps WifiP2pAdmin's static manager and channel rediscovering services,
 * reporting each round to a new P2pDiscoverListener.
 */
package com.android.flashmemory.wifi;

/**
 * Re-issues service discovery every 15 s until the thread is interrupted (stopDiscoverThread).
 */
class DiscoverLoopTask  implements Runnable {

	final WifiP2pAdmin admin;
	DiscoverLoopTask(WifiP2pAdmin p2pAdmin) {
		admin = p2pAdmin;
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Sleeps before the first call, so the first re-issue comes 15 s after start; an
				// interrupt during the sleep ends the loop.
				Thread.sleep(15000L);
				WifiP2pAdmin.p2pManager.discoverServices(WifiP2pAdmin.channel,
						new P2pDiscoverListener(admin));
			}
		} catch (Exception e) {
			// discovery ends when the thread is interrupted or fails
		}
	}

}
