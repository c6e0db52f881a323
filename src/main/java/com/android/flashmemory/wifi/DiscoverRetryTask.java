/*
 * Waits 3 s on its own thread, then restarts P2P through the listener's admin. An interrupt during
 * the wait skips the restart.
 */
package com.android.flashmemory.wifi;

class DiscoverRetryTask  implements Runnable {

	final P2pDiscoverListener listener;
	DiscoverRetryTask(P2pDiscoverListener retryListener) {
		listener = retryListener;
	}


	@Override
	public void run() {
		try {
			Thread.sleep(3000L);
			listener.admin.app.restartP2p();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
