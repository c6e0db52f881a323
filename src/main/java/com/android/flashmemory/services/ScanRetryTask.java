/*
 * Announces this device twice after start, each time after its own random 1000 to 2999 ms delay;
 * an interrupted sleep does not skip the send.
 */
package com.android.flashmemory.services;

import java.util.Random;

class ScanRetryTask implements Runnable {
	final LanJoinScanService owner;

	ScanRetryTask(LanJoinScanService owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		for (int i = 0; i <= 1; i++) {
			try {
				Thread.sleep(1000 + new Random().nextInt(2000));
			} catch (Exception ex) {
			}
			owner.broadcastHello(true, true);
		}
	}

}
