package com.android.flashmemory;

import com.android.flashmemory.receivers.P2pStateListener;

/**
 * Default P2P listener of restartP2p: advertises and discovers the plain "_mytrans" service.
 */
class CacheClearCallback implements P2pStateListener {
    final FlashMemoryApp app;

    CacheClearCallback (FlashMemoryApp app) {
        this.app = app;
    }

    /**
     * Each time P2P is enabled, the plain service is advertised and discovery starts.
     */
    @Override
    public void onP2pEnabled() {
        app.getWifiP2pAdmin().advertiseService("");
        app.getWifiP2pAdmin().startDiscovery("");
    }
}
