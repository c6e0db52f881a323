/*
 * Callback for the connect call that P2pHandler issues for a pending config. Only a failure is
 * acted on, by logging its reason code.
 */
package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

class P2pConnectListener implements WifiP2pManager.ActionListener {
	final P2pHandler handler;

	P2pConnectListener(P2pHandler p2pHandler) {
		handler = p2pHandler;
	}

	public void onFailure(int reason) {
		FmLog.printError("P2P  connect failure =" + reason);
	}

	public void onSuccess() {
	}
}
