/*
 * Once Wi-Fi P2P is enabled, advertises a service named from the activity's sharePayload with a
 * _share_p2p suffix, then starts discovery.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.receivers.P2pStateListener;

class P2pShareListener implements P2pStateListener {
	
	final NewConnectionActivity activity;
	
	P2pShareListener(NewConnectionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onP2pEnabled() {
		activity.app.getWifiP2pAdmin().advertiseService(activity.sharePayload + "_share_p2p");
		activity.app.getWifiP2pAdmin().startDiscovery("");
	}

}
