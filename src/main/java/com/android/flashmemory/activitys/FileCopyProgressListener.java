/*
 * A do-nothing ResultCallback given to the file copy; it holds its FileCopyTask, but neither
 * callback reacts, so the copy reports nothing through it.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.util.ResultCallback;

/**
 * Receives progress updates during file copy.
 */
class FileCopyProgressListener implements ResultCallback {
    final FileCopyTask task;

    FileCopyProgressListener(FileCopyTask task) {
        this.task = task;
    }

    /**
     * Progress and path callbacks are ignored; the copy's outcome arrives only as copyFile's
     * return value.
     */
    @Override
    public void onIdResult(long bytes) {
    }

    @Override
    public void onPathResult(String path) {
    }
}
