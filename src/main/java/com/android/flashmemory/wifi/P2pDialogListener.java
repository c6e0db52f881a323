package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Message;

class P2pDialogListener implements WifiP2pManager.DialogListener {

	final WifiP2pAdmin admin;

	P2pDialogListener(WifiP2pAdmin paramP2PObject) {
		this.admin = paramP2PObject;
	}

	public void onAttached() {
	}

	/**
	 * Acts only when the connect state is 0. It connects to the requesting device and queues
	 * message 1003 to restart P2P 30 s later.
	 */
	public void onConnectionRequested(WifiP2pDevice paramWifiP2pDevice,
			WifiP2pConfig paramWifiP2pConfig) {
		if (this.admin.app.getConnectState() == 0) {
			admin.connectNow(paramWifiP2pDevice.deviceAddress, false);
			Message message = WifiP2pAdmin.handler
					.obtainMessage(1003);
			WifiP2pAdmin.handler.sendMessageDelayed(message,
					30000L);
		}
	}

	public void onDetached(int paramInt) {
	}

	public void onShowPinRequested(String paramString) {
	}
}
