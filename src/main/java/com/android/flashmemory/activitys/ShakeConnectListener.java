package com.android.flashmemory.activitys;

import com.android.flashmemory.receivers.P2pStateListener;

class ShakeConnectListener implements P2pStateListener {
	
	final MainTabActivity activity;
	
	ShakeConnectListener(MainTabActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public void onP2pEnabled() {	
		// Both branches clear the message. Only shake-connect mode sets the action and starts
		// shaking; otherwise the action is cleared.
		if (activity.flashApp.isShakeConnect()) {	
			activity.flashApp.getWifiP2pAdmin().setAction("_shake_connect");
			activity.flashApp.getWifiP2pAdmin().setMessage("");
			activity.startShake();
		} else {
			activity.flashApp.getWifiP2pAdmin().setAction("");
			activity.flashApp.getWifiP2pAdmin().setMessage("");
		}
	}
}
