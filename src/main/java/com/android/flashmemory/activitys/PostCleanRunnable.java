/*
 * When files are waiting to be sent, moves them into the task list and refreshes devices. It then
 * broadcasts a clean-selection notice, sends the selected files and reports the transfer state for
 * pending apps; any exception is swallowed.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;

class PostCleanRunnable implements Runnable {
	final MainTabActivity host;

	PostCleanRunnable(MainTabActivity host) {
		this.host = host;
	}

	public void run() {
		try {
			if (this.host.flashApp.getReadySendCount() > 0) {
				this.host.flashApp.moveReadyToTask();
				this.host.refreshDeviceList();
				Intent intent = new Intent()
						.setAction("com.android.flashmemory.ACTION_CLEAN_SELECT_SHAREDATA");
				this.host.sendBroadcast(intent);
				this.host.sendSelectedFiles();
				this.host.flashApp.notifyTransferState(false, this.host.flashApp.getPendingAppList());
			}
		} catch (Exception e) {
		}
	}
}
