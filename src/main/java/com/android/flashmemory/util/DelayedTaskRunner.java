/*
 * Posted by DelayedTask; runs the task's callback as it stands at firing time, unless it is null.
 */
package com.android.flashmemory.util;

class DelayedTaskRunner implements Runnable {

	final DelayedTask task;

	DelayedTaskRunner(DelayedTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.callback != null) {
			task.callback.run();
		}
	}

}
