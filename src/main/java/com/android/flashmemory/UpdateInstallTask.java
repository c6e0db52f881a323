package com.android.flashmemory;

import com.android.flashmemory.net.HttpUtil;
import com.android.flashmemory.net.UploadPackage;
import com.android.flashmemory.storage.PendingStore;
import com.android.flashmemory.storage.ShareListStore;
import com.android.flashmemory.util.BackgroundTask;

/**
 * Uploads the package info and empties the suggest and transfer-info stores on success.
 */
class UpdateInstallTask extends BackgroundTask<String, Object, Boolean> {
    final FlashMemoryApp app;
    private final UploadPackage uploadPackage;

    UpdateInstallTask(FlashMemoryApp app, UploadPackage pkg) {
        this.app = app;
        this.uploadPackage = pkg;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return upload(params);
    }

    /**
     * Runs in the background; the stores are emptied later from onResult, not here.
     */
    protected Boolean upload(String... params) {
        return HttpUtil.uploadPackageInfo(app.getApplicationContext(), uploadPackage);
    }

    protected void onResult(Boolean result) {
        super.onPostExecute(result);
        // Both stores are emptied only when the upload reports success; on failure they keep
        // their rows.
        if (result) {
            ShareListStore.getInstance(app.getApplicationContext()).clearAll();
            PendingStore.getInstance(app.getApplicationContext()).clearAll();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }
}
