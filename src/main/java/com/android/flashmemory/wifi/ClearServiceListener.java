/*
 * Receives the result of a WifiP2pManager clearServiceRequests call and only logs it: failure as
 * an error with the reason code, success at debug level.
 */
package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

class ClearServiceListener  implements WifiP2pManager.ActionListener {
	final WifiP2pAdmin admin;

	ClearServiceListener(WifiP2pAdmin p2pAdmin) {
		admin = p2pAdmin;
	}

	public void onFailure(int reason)
	{
		FmLog.printError("P2P  clearServiceRequests error "+reason);
	}

	public void onSuccess()
	{
		FmLog.debug("P2P  clearServiceRequests onSuccess");
	}

}
