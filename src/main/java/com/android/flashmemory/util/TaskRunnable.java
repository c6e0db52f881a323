package com.android.flashmemory.util;

import android.os.Looper;

/**
 * Responsible for running the task in the background
 * 
 */
class TaskRunnable implements Runnable {

	final BackgroundTask task;

	/**
	 * @param task
	 *            the task to run
	 */
	TaskRunnable(BackgroundTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Gives the worker a looper so doInBackground may create Handlers. The loop itself is not
		// run here.
		Looper.prepare();
		task.result = null;
		try {
			task.result = task.doInBackground(task.params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != task.handler) {
			task.handler.post(new PostResultRunnable(this));
		}

	}
}
