/*
 * Receives the result of a WifiP2pManager addLocalService call and only logs it: success at debug
 * level, and failure with the framework's reason code.
 */
package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

class AddLocalServiceListener  implements WifiP2pManager.ActionListener{
	final WifiP2pAdmin admin;

	AddLocalServiceListener(WifiP2pAdmin p2pAdmin) {
		admin = p2pAdmin;
	}

	public void onFailure(int reason)
	{
		FmLog.debug("P2P  addLocalService error "+reason);
	}

	public void onSuccess()
	{
		FmLog.debug("P2P  addLocalService onSuccess");
	}

}
