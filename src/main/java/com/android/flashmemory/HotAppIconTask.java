/*
 * Downloads one hot app icon into a temp file, passing the AppInfo key to FileCopier as the
 * source, and renames the temp file to the icon file. Afterwards it reloads the app's local hot
 * app list, clears the app's running icon task and calls downloadNextIcon, so the icons are
 * fetched one after another.
 */
package com.android.flashmemory;

import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileCopier;
import com.android.flashmemory.util.FmLog;

import java.io.File;

/**
 * The Task that download icon
 */
class HotAppIconTask extends BackgroundTask<String, Object, Boolean> {
    final FlashMemoryApp app;
    private final AppInfo iconInfo;
    private final File tempFile;
    private final File iconFile;

    HotAppIconTask(FlashMemoryApp app, AppInfo appInfo, File tempFile, File iconFile) {
        this.app = app;
        this.iconInfo = appInfo;
        this.tempFile = tempFile;
        this.iconFile = iconFile;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadIcon(params);
    }

    protected Boolean downloadIcon(String... params) {
        // Any exception, including one from the copy, leaves renamed false.
        Boolean renamed = false;
        try {
            if (FileCopier.copy(this.iconInfo.getKey(), this.tempFile, false, true, null)) {
                renamed = this.tempFile.renameTo(this.iconFile);
            } else {
                renamed = false;
            }
        } catch (Exception e) {

            FmLog.printError("taskDownloadHotAppIcon err!");
        }
        return renamed;
    }

    protected void onResult(Boolean result) {
        super.onPostExecute(result);
        // The result is not checked; the list is reloaded and the next icon is started either way.
        app.iconList = app.getLocalHotApps();
        app.iconTask = null;
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        app.downloadNextIcon();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

}
