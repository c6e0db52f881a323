package com.android.flashmemory;

import com.android.flashmemory.receivers.P2pStateListener;

/**
 * Clears the values held by the Wi-Fi P2P admin.
 */
class CacheClearCallback implements P2pStateListener {
    final FlashMemoryApp app;

    CacheClearCallback (FlashMemoryApp app) {
        this.app = app;
    }

    /**
     * Each time P2P is enabled, the stored peer name and address are emptied.
     */
    @Override
    public void onP2pEnabled() {
        app.getWifiP2pAdmin().setPeerName("");
        app.getWifiP2pAdmin().setPeerAddress("");
    }
}
