/*
 * Turns download progress offsets into speed updates. Each callback compares the offset and the
 * time with the last values stored on the app. It broadcasts the task id, the formatted speed and
 * the offset, then stores the new offset and time as the next baseline.
 */
package com.android.flashmemory;

import android.content.Intent;

import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.ResultCallback;
import com.android.flashmemory.util.StringUtils;

    class DownloadProgressListener implements ResultCallback {
        final FileDownloadTask downloadTask;
        private final MediaFile task;

        DownloadProgressListener(FileDownloadTask downloadTask, MediaFile file) {
            this.downloadTask = downloadTask;
            this.task = file;
        }

        @Override
        public void onIdResult(long offset) {
            // Updates are skipped when the offset is zero or no time has passed, which keeps the
            // division from dividing by zero; the baseline is then left unchanged.
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - downloadTask.app.lastStartTime;
            if (offset > 0l && duration != 0) {
                long progress = offset - downloadTask.app.lastProgress;
                // Bytes per second: 55000 bytes in 500 ms gives 110000.
                long speed = progress * 1000 / duration;
                String speedString = StringUtils.formatSize(speed);

                Intent intent = new Intent().setAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_OFFSET");
                intent.putExtra("taskid", task.taskId);
                intent.putExtra("speed", speedString + "/S");
                intent.putExtra("offset", offset);
                downloadTask.app.sendBroadcast(intent);

                downloadTask.app.lastStartTime = currentTime;
                downloadTask.app.lastProgress = offset;
            }
        }

        /**
         * Path results are ignored.
         */
        @Override
        public void onPathResult(String path) {
        }
    }
