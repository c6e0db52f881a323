/*
 * Posted after a cancelled download to start the app's next download.
 */
package com.android.flashmemory;

    class DownloadCancelRunnable implements Runnable {
        final FileDownloadTask task;

        DownloadCancelRunnable(FileDownloadTask downloadTask) {
            this.task = downloadTask;
        }

        @Override
        public void run() {
            task.app.downloadNext();
        }
    }
