/*
 * ActionListener passed when a service discovery request is added through WifiP2pManager; both
 * callbacks only write to FmLog.
 */
package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

/**
 * Logs the outcome of adding the service discovery request; state is not changed.
 */
class ServiceRequestListener  implements WifiP2pManager.ActionListener {
	final WifiP2pAdmin admin;

	ServiceRequestListener(WifiP2pAdmin p2pAdmin) {
		admin = p2pAdmin;
	}

	public void onFailure(int reason)
	{
		// reason is the framework's failure code, logged as a raw number.
		FmLog.printError("P2P  addServiceRequest error "+reason);
	}

	public void onSuccess()
	{
		FmLog.debug("P2P  addServiceRequest onSuccess");
	}

}
