/*
 * Posted after a finished download, on either outcome, to start the app's next download.
 */
package com.android.flashmemory;

    class DownloadDoneRunnable implements Runnable {
        final FileDownloadTask task;

        DownloadDoneRunnable(FileDownloadTask downloadTask) {
            this.task = downloadTask;
        }

        @Override
        public void run() {
            task.app.downloadNext();
        }
    }
