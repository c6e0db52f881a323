/*
 * Starts a connection to the chosen device when the dialog is confirmed, choosing the path by the
 * device's level. It stores the device in the share manager and records the new connect step.
 * Afterwards it stops LAN search unless the current level is 260, and starts the keep-alive.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.StringUtils;

class DeviceSelectListener implements DialogInterface.OnClickListener {
	final MainTabActivity host;
	private final JunkItem device;

	DeviceSelectListener(MainTabActivity activity,
			JunkItem device) {
		this.host = activity;
		this.device = device;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		// Level 261 goes straight to a P2P connect, with step 258.
		if (this.device.getLevel() == 261) {
			this.host.flashApp.getWifiP2pAdmin().connectNow(this.device.getLocation(), false);
			this.host.shareManager.setDevice(this.device);
			this.host.flashApp.setConnectStep(258);
		} else if (this.device.getLevel() == 257) {
			// When the device's location equals the current BSSID and the IP is non-zero, the
			// transfer starts at once with step 257. When the IP is 0, the step is set to 258
			// instead.
			if (this.device.getLocation().equals(this.host.shareManager.getBssid())) {
				this.host.flashApp.addWifiPeer(this.device);
				int ipAddress = this.host.shareManager.getIpAddress();
				if (ipAddress != 0) {
					this.device.setCaption(StringUtils.intToIp(ipAddress));
					this.host.shareManager.setDevice(this.device);
					this.host.flashApp.syncWifiState();
					this.host.startTransfer(this.device, this.host.flashApp.getUserData(),
							this.device.getLevel());
					this.host.flashApp.setConnectStep(257);
				} else {
					this.host.shareManager.setDevice(this.device);
					this.host.flashApp.setConnectStep(258);
				}
			} else {
				this.host.shareManager.connectToDevice(this.device);
				this.host.shareManager.setDevice(this.device);
				this.host.flashApp.setConnectStep(258);
			}
		}
		// Devices of any level other than 261 or 257 change no connection state, but the search
		// stop and keep-alive below still run.
		if (this.host.flashApp.getCurrentLevel() != 260) {
			Intent intent = new Intent()
					.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
			this.host.flashApp.sendBroadcast(intent);
		}
		MainTabActivity.startKeepAlive();
	}
}
