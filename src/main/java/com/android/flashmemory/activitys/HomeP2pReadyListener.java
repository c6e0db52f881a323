package com.android.flashmemory.activitys;

import com.android.flashmemory.receivers.P2pStateListener;

class HomeP2pReadyListener implements P2pStateListener {

    final HomeActivity activity;

    HomeP2pReadyListener(final HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onP2pEnabled() {
        activity.app.getWifiP2pAdmin().advertiseService("");
        activity.app.getWifiP2pAdmin().startDiscovery("");
    }

}
