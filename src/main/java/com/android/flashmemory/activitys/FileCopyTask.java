package com.android.flashmemory.activitys;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileCopier;

import java.io.File;

/**
 * Background task that fetches a file into a temporary file and renames it when done.
 */
class FileCopyTask extends BackgroundTask {
    final ConnectionActivity activity;
    private final String url;
    private final File tempFile;
    private final File targetFile;
    private final JunkItem peer;

    FileCopyTask(ConnectionActivity activity, String url, File tempFile, File targetFile, JunkItem peer) {
        this.activity = activity;
        this.url = url;
        this.tempFile = tempFile;
        this.targetFile = targetFile;
        this.peer = peer;
    }

    /**
     * Copies the file from the source path into the temporary file.
     */
    protected Boolean copyFile(String... params) {
        // Copies into tempFile, which is the temporary target; targetFile exists only after the
        // rename in onCopied. params is not used.
        return FileCopier.copy(url, tempFile, false, true, new FileCopyProgressListener(this));
    }

    @Override
    protected Object doInBackground(Object... args) {
        return copyFile((String[]) args);
    }

    /**
     * Called after copy completes.
     */
    protected void onCopied(Boolean success) {
        super.onPostExecute(success);
        // Only a successful copy moves the file and records its path on the peer. It also marks
        // the peer checked, sets connect step 259 and finishes the connection. Failure changes
        // nothing.
        if (success) {
            tempFile.renameTo(targetFile);
            peer.setDescription(targetFile.getAbsolutePath());
            peer.setChecked(true);
            activity.app.setConnectStep(259);
            activity.finishConnection();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        // result must be the Boolean returned by copyFile.
        onCopied((Boolean) result);
    }
}
