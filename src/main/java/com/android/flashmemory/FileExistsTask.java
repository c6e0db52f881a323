package com.android.flashmemory;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

/**
 * Posts a disconnect request for the given peer in the background.
 */
class FileExistsTask extends BackgroundTask<String, Object, Boolean> {
    final FlashMemoryApp app;
    private final JunkItem device;

    FileExistsTask(FlashMemoryApp app, JunkItem device) {
        this.app = app;
        this.device = device;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return postDisconnect(params);
    }

    /**
     * Sends a disconnect for the peer in device; params are ignored.
     */
    protected Boolean postDisconnect(String... params) {
        return ServerApi.postDisconnect(StringUtils.buildServerUrl(device));
    }

    /**
     * Only forwards to the base class; unlike DisconnectTask, the result changes no peer state.
     */
    protected void onResult(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }
}
