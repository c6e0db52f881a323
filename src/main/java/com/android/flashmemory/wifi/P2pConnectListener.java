package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

/**
 * Only failures are logged, with their reason code; success does nothing.
 */
class P2pConnectListener implements WifiP2pManager.ActionListener {
	final P2pHandler handler;

	P2pConnectListener(P2pHandler paramP2pHandler) {
		handler = paramP2pHandler;
	}

	public void onFailure(int paramInt) {
		FmLog.printError("P2P  connect failure =" + paramInt);
	}

	public void onSuccess() {
	}
}
