/*
 * Handles the outcome of a P2P service discovery request. Each failure raises the admin's shared
 * retryCount and starts a DiscoverRetryTask thread that restarts P2P 3 s later, while a success
 * sets the count back to 0.
 */
package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pManager;

import com.android.flashmemory.util.FmLog;

class P2pDiscoverListener implements WifiP2pManager.ActionListener
{
	final WifiP2pAdmin admin;

	P2pDiscoverListener(WifiP2pAdmin p2pAdmin)
	{
		admin = p2pAdmin;
	}

	public void onFailure(int reason)
	{
		FmLog.printError("P2P  discoverServices  onFailure " + reason);
		admin.retryCount +=1;
		// From the fourth failure with no success in between, wifi is also turned off, yet a
		// restart is still scheduled below.
		if(admin.retryCount >3){
			admin.app.getP2pManager().disableWifi();
		}

		new Thread(new DiscoverRetryTask(this)).start();
	}

	public void onSuccess()
	{
		FmLog.debug("P2P  discoverServices  onSuccess");
		admin.retryCount = 0;
	}
}
