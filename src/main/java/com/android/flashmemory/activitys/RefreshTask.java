/*
 * Runnable that, when run, tells the receiver's activity to start scanning.
 */
package com.android.flashmemory.activitys;

/**
 * Runnable that stops scanning.
 */
class RefreshTask implements Runnable {
    final ConnectionReceiver host;

    RefreshTask(ConnectionReceiver host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.startScanning();
    }
}
