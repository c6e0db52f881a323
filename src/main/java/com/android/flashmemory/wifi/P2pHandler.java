/*
 * Runs three commands sent as message codes, acting on the P2P manager, channel and pending config
 * held statically in WifiP2pAdmin. Code 1001 clears local services, stops peer discovery and
 * clears the exiting flag. Code 1002 connects once to the pending config. Code 1003 restarts P2P,
 * and P2pDialogListener posts it 30 s after it accepts an incoming connection request.
 */
package com.android.flashmemory.wifi;

import android.os.Handler;
import android.os.Message;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.FmLog;

class P2pHandler extends Handler {

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			WifiP2pAdmin.p2pManager.clearLocalServices(WifiP2pAdmin.channel, null);
			WifiP2pAdmin.p2pManager.stopPeerDiscovery(WifiP2pAdmin.channel, null);
			WifiP2pAdmin.exiting = false;
			FmLog.info("P2P  handleMessage  clearLocalServices");
			break;
		case 1002:
			if (WifiP2pAdmin.pendingConfig != null) {
				FmLog.info("P2P connectP2p  address = "
						+ WifiP2pAdmin.pendingConfig.deviceAddress);
				WifiP2pAdmin.p2pManager.connect(WifiP2pAdmin.channel, WifiP2pAdmin.pendingConfig,
						new P2pConnectListener(this));
				// Clearing the config after one use makes a repeated 1002 do nothing until a new
				// config is stored.
				WifiP2pAdmin.pendingConfig = null;
			}
			break;
		case 1003:
			FlashMemoryApp.getInstance().restartP2p();
			break;
		}
		return;
	}
}
