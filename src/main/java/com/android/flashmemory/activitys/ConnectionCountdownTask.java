/*
 * Runs one tick of ConnectionActivity's countdown. It decrements the remaining seconds; at zero it
 * resets the views and state and stops the countdown, then acts on the app's file limit. Otherwise
 * it restarts the countdown and updates the shown text.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;

/**
 * Countdown tick for ConnectionActivity; on expiry resets the connection state.
 */
class ConnectionCountdownTask implements Runnable {
    final ConnectionActivity activity;

    ConnectionCountdownTask(ConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing while countdown is null.
        if (activity.countdown != null) {
            activity.countdownSeconds -= 1;
            if (activity.countdownSeconds <= 0) {
                activity.initViews();
                activity.refreshState();
                activity.stopCountdown();
                if (activity.app.getFileLimit() == 512) {
                    Intent intent = new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
                    activity.app.sendBroadcast(intent);
                }
                // A file limit of 512 gets both the LAN search broadcast and the P2P restart; 260
                // gets only the restart; any other limit gets neither.
                if (activity.app.getFileLimit() == 260 || activity.app.getFileLimit() == 512) {
                    activity.app.restartP2p();
                }
            } else {
                activity.countdown.restart();
                activity.updateCountdownText();
            }
        }
    }
}
