package com.android.flashmemory.activitys;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.AirplaneModeUtil;

class DeviceSelectListener implements DialogInterface.OnClickListener {
	final MainTabActivity host;
	private final JunkItem device;

	DeviceSelectListener(MainTabActivity paramMainTabActivity,
			JunkItem paramJunkItem) {
		this.host = paramMainTabActivity;
		this.device = paramJunkItem;
	}

	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Connect type 261 goes through the P2P admin, and 257 reuses the link when its address
		// matches. Other types go straight to the shared steps below.
		if (this.device.getConnectType() == 261) {
			this.host.flashApp.getWifiP2pAdmin().connect(this.device.getAddress(), false);
			this.host.shareManager.setCurrentDevice(this.device);
			this.host.flashApp.setConnectStep(258);
		} else if (this.device.getConnectType() == 257) {
			if (this.device.getAddress().equals(this.host.shareManager.getConnectedAddress())) {
				this.host.flashApp.addWifiPeer(this.device);
				int resultCode = this.host.shareManager.getIpAddress();
				// An IP of 0 is not used: the device only becomes current at step 258.
				if (resultCode != 0) {
					this.device.setAddress(AirplaneModeUtil.formatAddress(resultCode));
					this.host.shareManager.setCurrentDevice(this.device);
					this.host.flashApp.syncWifiState();
					this.host.startTransfer(this.device, this.host.flashApp.getUserData(),
							this.device.getConnectType());
					this.host.flashApp.setConnectStep(257);
				} else {
					this.host.shareManager.setCurrentDevice(this.device);
					this.host.flashApp.setConnectStep(258);
				}
			} else {
				this.host.shareManager.connectDevice(this.device);
				this.host.shareManager.setCurrentDevice(this.device);
				this.host.flashApp.setConnectStep(258);
			}
		}
		// The LAN search stop and the keep-alive run for every connect type.
		if (this.host.flashApp.getNetMode() != 260) {
			Intent localIntent = new Intent()
					.setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
			this.host.flashApp.sendBroadcast(localIntent);
		}
		MainTabActivity.startKeepAlive();
	}
}
