/*
 * Downloads one received file into a temp file in the background, with DownloadProgressListener
 * reporting progress, then moves it to its target path. On either outcome it un-hides the sending
 * device, broadcasts the task's receive state (2 on success, 3 on failure) with the target path,
 * clears the app's busy flag and posts the next download after 100 ms. Success also records the
 * file in the pending store and has the app scan it as media. A cancel takes its own shorter path
 * with state 3.
 */
package com.android.flashmemory;

import android.content.Intent;
import android.os.Handler;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.storage.PendingStore;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileCopier;
import com.android.flashmemory.util.FmLog;

import java.io.File;

/**
 * The Task that download file
 */
class FileDownloadTask extends BackgroundTask<String, Object, Boolean> {
    /**
     * The app holds the busy flag and the progress baseline that DownloadProgressListener reads
     * and writes.
     */
    final FlashMemoryApp app;
    private final String url;
    /**
     * The download is written here first and replaces targetFile only after a completed copy.
     */
    private final File tempFile;
    private final JunkItem device;
    private final MediaFile task;
    private final String fileName;
    private final File targetFile;

    FileDownloadTask(FlashMemoryApp app, String url, File tempFile, JunkItem device, MediaFile task, String fileName, File targetFile) {
        this.app = app;
        this.url = url;
        this.tempFile = tempFile;
        this.device = device;
        this.task = task;
        this.fileName = fileName;
        this.targetFile = targetFile;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadFile(params);
    }

    protected Boolean downloadFile(String... params) {
        // Each progress offset goes to a new listener bound to this task and its MediaFile.
        return FileCopier.copy(this.url, this.tempFile, false, true, new DownloadProgressListener(this, task));
    }

    protected void onResult(Boolean result) {
        super.onPostExecute(result);
        // device may be null; it is un-hidden only when present.
        if (device != null) {
            device.setHidden(false);
        }

        // The old target is deleted first so the rename does not depend on overwrite behavior; a
        // download that cannot be moved into place has failed.
        if (result) {
            if (this.targetFile.exists()) {
                this.targetFile.delete();
            }
            result = this.tempFile.renameTo(this.targetFile);
        }

        if (!result) {
            Intent intent = new Intent().setAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
            intent.putExtra("taskid", task.taskId);
            intent.putExtra("state", 3);
            intent.putExtra("filepath", this.targetFile.getAbsolutePath());

            app.sendBroadcast(intent);
        } else {
            // Recorded as received once the file is in place.
            PendingStore.getInstance(app.getApplicationContext()).addPackageNotInstalled(task, "recv", this.device.getName());

            Intent intent = new Intent().setAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
            intent.putExtra("taskid", task.taskId);
            intent.putExtra("state", 2);
            intent.putExtra("filepath", this.targetFile.getAbsolutePath());

            app.sendBroadcast(intent);

            // The scan uses the final path, so the media index sees the renamed file and not the
            // temp file.
            app.scanMediaFile(app.getApplicationContext(), this.targetFile.getAbsolutePath());
        }
        // busy and the state are set on both outcomes before the next download is queued.
        app.busy = false;
        task.setState(2);
        // A new Handler on the current thread's looper runs DownloadDoneRunnable after 100 ms,
        // which calls app.downloadNext.
        new Handler().postDelayed(new DownloadDoneRunnable(this), 100L);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    /**
     * Cancel broadcasts state 3 without a filepath, sets state 3, and still moves on to the next
     * download.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (device != null)
            device.setHidden(false);
        app.busy = false;
        task.setState(3);
        // The next download is scheduled before the cancel broadcast is sent, using the same 100
        // ms delay as a normal finish.
        new Handler().postDelayed(new DownloadCancelRunnable(this), 100L);

        Intent intent = new Intent().setAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
        intent.putExtra("taskid", task.taskId);
        intent.putExtra("state", 3);
        app.sendBroadcast(intent);
        FmLog.printError("downNextRecv onCancelled name:" + fileName);
    }
}
