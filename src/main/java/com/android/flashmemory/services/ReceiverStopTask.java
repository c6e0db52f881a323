/*
 * Delayed task after the last transfer notice: stops the receiver's service, then calls resetWifi.
 */
package com.android.flashmemory.services;

class ReceiverStopTask implements Runnable{
	final ShareReceiver receiver;

	ReceiverStopTask(final ShareReceiver shareReceiver) {
		this.receiver = shareReceiver;
	}
	
	@Override
	public void run() {
		receiver.service.stopSelf();
		
		receiver.service.app.resetWifi();
	}
}
