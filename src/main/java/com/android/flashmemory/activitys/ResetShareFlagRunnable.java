/*
 * Clears HomeFragment's share cooldown flag when run, allowing the share-wait toast to show again
 * after its delay.
 */
package com.android.flashmemory.activitys;

class ResetShareFlagRunnable implements Runnable {
	final HomeFragment fragment;
	ResetShareFlagRunnable(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.shareCooldown = false;
	}

}
