/*
 * Receives the result of a P2P connect call made for one peer address. A failure is logged with
 * the reason code and that address, and success does nothing here.
 */
package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

class P2pAddressConnectListener  implements WifiP2pManager.ActionListener{
	final WifiP2pAdmin admin;

	private final String address;
	P2pAddressConnectListener(WifiP2pAdmin p2pAdmin,String address) {
		admin = p2pAdmin;
		this.address = address;
	}

	public void onFailure(int reason)
	{
		FmLog.printError("P2P  connect failure ="+reason+"  address = "+address);
	}

	public void onSuccess()
	{
	}

}
