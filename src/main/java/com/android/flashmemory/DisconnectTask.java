/*
 * Posts a disconnect to one peer's server URL in the background, then on success removes that peer
 * from the hotspot manager's device list. When the list becomes empty it is cleared, P2P and Wi-Fi
 * are stopped if P2P is connected, and the app may go home depending on the removed peer's level.
 * The result reaches onResult through onPostExecute.
 */
package com.android.flashmemory;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;

/**
 * Disconnects a peer and goes back home once no peers remain.
 */
class DisconnectTask extends BackgroundTask<String, Object, Boolean> {
    final FlashMemoryApp app;
    private final JunkItem device;

    DisconnectTask(FlashMemoryApp app, JunkItem device) {
        this.app = app;
        this.device = device;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return postDisconnect(params);
    }

    /**
     * Params are ignored; the URL is built from the stored device.
     */
    protected Boolean postDisconnect(String... params) {
        return ServerApi.postDisconnect(StringUtils.buildServerUrl(device));
    }

    protected void onResult(Boolean result) {
        super.onPostExecute(result);
        try {
            if (result) {
                app.hotspotManager.removeDevice(device);
                // The removal happens first, so a size of zero means the device just removed was
                // the last one.
                if (app.hotspotManager.getDevices().size() == 0) {
                    app.hotspotManager.clearDevices();
                    if (app.isP2pConnected()) {
                        app.stopP2p();
                        app.stopWifi();
                    }
                    // Going home depends only on the level of the device that was removed last.
                    if (device.getLevel() == 259 || device.getLevel() == 261) {
                        FmLog.printError("disConnect all ok +send ok+backHome");
                        app.goHome();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
