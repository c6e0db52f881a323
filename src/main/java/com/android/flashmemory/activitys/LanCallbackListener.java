/*
 * Once P2P reports enabled, advertises a service named from the group id plus the suffix
 * _app_exist, then starts the group thread. Both calls go through the app's shared WifiP2pAdmin.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.receivers.P2pStateListener;

class LanCallbackListener implements P2pStateListener {
	final MainTabActivity host;
	private final String groupId;

	LanCallbackListener(MainTabActivity mainTabActivity, String groupId) {
		this.host = mainTabActivity;
		this.groupId = groupId;
	}

	@Override
	public void onP2pEnabled() {
		host.flashApp.getWifiP2pAdmin().advertiseService(this.groupId + "_app_exist");
		host.flashApp.getWifiP2pAdmin().startGroupThread();
	}
}
