package com.android.flashmemory.activitys;

import com.android.flashmemory.receivers.P2pStateListener;

class P2pReadyListener implements P2pStateListener {

	final NormalModePageActivity activity;

	P2pReadyListener(NormalModePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onP2pEnabled() {
		// 新开启P2P时设置为空
		activity.app.getWifiP2pAdmin().advertiseService("");
		// The empty suffix advertises and discovers the plain "_mytrans" service.
		activity.app.getWifiP2pAdmin().startDiscovery("");
	}

}
