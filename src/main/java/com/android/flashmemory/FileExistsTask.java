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
    private final JunkItem transfer;

    FileExistsTask(FlashMemoryApp app, JunkItem transfer) {
        this.app = app;
        this.transfer = transfer;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return checkFileExists(params);
    }

    /**
     * Despite the name, this sends a disconnect for the peer in transfer; params are ignored.
     */
    protected Boolean checkFileExists(String... params) {
        return ServerApi.postDisconnect(StringUtils.buildServerUrl(transfer));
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
