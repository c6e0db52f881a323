/*
 * Runs a callback once, delayMillis after it is posted to a Handler bound to the constructing
 * thread's Looper. The post goes through a DelayedTaskRunner, which reads the callback only when
 * it fires. scheduled is cleared only by cancel, so after one run start does nothing until cancel
 * is called; restart always posts.
 */
package com.android.flashmemory.util;

import android.os.Handler;

public class DelayedTask {

	private int delayMillis;

	private Runnable runnable;

	private boolean scheduled;

	private Handler handler;

	Runnable callback;

	public DelayedTask(int delayMillis, Runnable callback) {
		this.delayMillis = delayMillis;
		setCallback(callback);
		handler = new Handler();
	}

	public void start() {
		if (!scheduled) {
			handler.postDelayed(runnable, delayMillis);
			scheduled = true;
		}
	}

	public void setCallback(Runnable callback) {
		// A null callback keeps the previous callback and runner.
		if (callback != null) {
			this.callback = callback;
			runnable = new DelayedTaskRunner(this);
		}
	}

	public void restart() {
		handler.postDelayed(runnable, delayMillis);
		scheduled = true;
	}

	public void cancel() {
		handler.removeCallbacks(runnable);
		scheduled = false;
	}
}
