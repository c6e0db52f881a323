/*
 * P2P state listener that, once Wi-Fi P2P is reported enabled, first advertises a service and then
 * starts discovery through the app's P2P admin.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.receivers.P2pStateListener;

class UserDataCallback implements P2pStateListener {

    final HomeActivity activity;

    UserDataCallback(final HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onP2pEnabled() {
        activity.app.getWifiP2pAdmin().advertiseService("");
        activity.app.getWifiP2pAdmin().startDiscovery("");
    }

}
