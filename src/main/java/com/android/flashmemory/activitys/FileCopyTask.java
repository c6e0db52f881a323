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
    private final String srcPath;
    private final File srcFile;
    private final File dstFile;
    private final JunkItem peer;

    FileCopyTask(ConnectionActivity activity, String srcPath, File srcFile, File dstFile, JunkItem friend) {
        this.activity = activity;
        this.srcPath = srcPath;
        this.srcFile = srcFile;
        this.dstFile = dstFile;
        this.peer = friend;
    }

    /**
     * Copies the file from the source path into the temporary file.
     */
    protected Boolean copyFile(String... params) {
        // Copies into srcFile, which is the temporary target; dstFile exists only after the rename
        // in onCopied. params is not used.
        return FileCopier.copy(srcPath, srcFile, false, true, new FileCopyProgressListener(this));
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
            srcFile.renameTo(dstFile);
            peer.setDescription(dstFile.getAbsolutePath());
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
