/*
 * Confirms removal of one device from the share session: its row is hidden, it is unchecked, and
 * it is removed from the app and the share manager. When no connected devices remain, the
 * selection views are cleared and the connect step is set to 0. Then either the activity finishes
 * (device level 259 or 261), or searching restarts according to the app's file limit and the file
 * list reloads.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.JunkItem;

class DeleteConfirmListener implements
		DialogInterface.OnClickListener {
	final DeleteDeviceClickListener parent;
	private final View view;
	private final JunkItem device;

	DeleteConfirmListener(DeleteDeviceClickListener listener,
			View view, JunkItem device) {
		this.parent = listener;
		this.view = view;
		this.device = device;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		this.view.setVisibility(View.GONE);
		device.setChecked(false);
		this.parent.host.flashApp.removeApp(this.device);
		this.parent.host.shareManager.removeDevice(this.device);
		this.parent.host.flashApp.updateApp(this.device);
		this.parent.host.updateSelectedItem(this.device.getCaption(), false);
		// Checked after removeDevice, so a count of zero means the removed device was the last
		// connected one.
		if (this.parent.host.shareManager.connectedDevices().size()==0) {
			this.parent.host.radarLayout.setVisibility(View.GONE);
			this.parent.host.selectedViews.clear();
			this.parent.host.selectedLayout.removeAllViews();
			this.parent.host.selectedLayout.setVisibility(View.GONE);
			this.parent.host.emptyLayout.setVisibility(View.VISIBLE);
			this.parent.host.shareManager.setDevice(null);
			FlashMemoryApp.getInstance().setConnectStep(0);
			if ((this.device.getLevel() == 259)
					|| (this.device.getLevel() == 261)) {
				this.parent.host.finish();
			} else {
				// File limit 512 re-enables Wi-Fi and broadcasts a LAN search start. Limit 260 or
				// 512 restarts P2P, so 512 gets both.
				if (this.parent.host.flashApp.getFileLimit() == 512) {
					this.parent.host.shareManager.enableWifi();
					Intent localIntent = new Intent()
							.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
					this.parent.host.flashApp
							.sendBroadcast(localIntent);
				}
				if ((this.parent.host.flashApp.getFileLimit() == 260)
						|| (this.parent.host.flashApp.getFileLimit() == 512)) {
					this.parent.host.flashApp.restartP2p();
				}
				this.parent.host.fileAdapter.reload();
				// The guide hint waits 6000 ms with file limit 512 and 2000 ms otherwise.
				if (FlashMemoryApp.getInstance().getFileLimit() == 512)
					this.parent.host.scheduleGuideHint(6000);
				else
					this.parent.host.scheduleGuideHint(2000);
			}
		}
	}
}
