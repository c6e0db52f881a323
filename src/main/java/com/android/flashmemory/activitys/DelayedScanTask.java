/*
 * Posted by ConnectionEventReceiver after scan results arrive, so that the activity resumes
 * scanning once the delay has passed.
 */
package com.android.flashmemory.activitys;

class DelayedScanTask implements Runnable {
	
	final ConnectionEventReceiver receiver;

	DelayedScanTask(ConnectionEventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.resumeScan();
	}

}
