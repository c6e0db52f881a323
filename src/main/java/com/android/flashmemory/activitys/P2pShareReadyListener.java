/*
 * Once P2P is enabled, the share activity advertises its shareKey with "_share_p2p" appended. It
 * then starts discovering "_share_p2p_app_exist" services through p2pAdmin.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.receivers.P2pStateListener;

class P2pShareReadyListener implements P2pStateListener {

	final NewShareActivity activity;

	P2pShareReadyListener(NewShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onP2pEnabled() {		
		activity.p2pAdmin.advertiseService(activity.shareKey
				+ "_share_p2p");
		activity.p2pAdmin
				.startDiscovery("_share_p2p_app_exist");
	}

}
