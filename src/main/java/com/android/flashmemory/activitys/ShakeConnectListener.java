package com.android.flashmemory.activitys;

import com.android.flashmemory.receivers.P2pStateListener;

class ShakeConnectListener implements P2pStateListener {
	
	final MainTabActivity activity;
	
	ShakeConnectListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onP2pEnabled() {	
		// Both branches discover every "_mytrans" peer. Only shake-connect mode advertises
		// "_shake_connect" and starts shaking; otherwise the plain service is advertised.
		if (activity.flashApp.isShakeConnect()) {	
			activity.flashApp.getWifiP2pAdmin().advertiseService("_shake_connect");
			activity.flashApp.getWifiP2pAdmin().startDiscovery("");
			activity.startShake();
		} else {
			activity.flashApp.getWifiP2pAdmin().advertiseService("");
			activity.flashApp.getWifiP2pAdmin().startDiscovery("");
		}
	}
}
