/*
 * Calls checkAps over and over and ignores its failures, sleeping intervalMs plus 0 to 3999 ms
 * between calls; an interrupt during the sleep ends the loop.
 */
package com.android.flashmemory.services;

import java.util.Random;

class HeartbeatTask implements Runnable {
	final ApMonitor owner;

	HeartbeatTask(ApMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			while (!owner.stopped) {
				try {
					owner.checkAps();
				} catch (Exception e) {
				}
				Thread.sleep(owner.intervalMs + new Random().nextInt(4000));
			}
		} catch (Exception ex) {
		}
	}

}
