/*
 * Delayed task that stops the receiver's service and then calls the app's resetWifi.
 */
package com.android.flashmemory.services;

class ReceiverEndTask implements Runnable{
	final ShareReceiver receiver;
	
	ReceiverEndTask(final ShareReceiver shareReceiver) {
		this.receiver = shareReceiver;
	}
	
	@Override
	public void run() {
		receiver.service.stopSelf();
		receiver.service.app.resetWifi();
	}
	

}
