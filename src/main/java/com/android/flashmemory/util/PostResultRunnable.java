package com.android.flashmemory.util;

/***
 * delivers the task's result or cancellation on the main thread
 * 
 */
class PostResultRunnable implements Runnable {

	final TaskRunnable runner;

	PostResultRunnable(TaskRunnable runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		// State is cleared before the callbacks so that they may call execute again.
		runner.task.running = false;
		runner.task.thread = null;
		if (runner.task.cancelled) {
			runner.task.onCancelled();
		} else {
			runner.task.onPostExecute(runner.task.result);
		}
	}
}
