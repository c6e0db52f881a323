/*
 * Runnable whose run body is empty, so posting it has no effect.
 */
package com.android.flashmemory.activitys;

class EmptyTask implements Runnable {
	
	final NewShareActivity activity;

	EmptyTask(NewShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
	}

}
