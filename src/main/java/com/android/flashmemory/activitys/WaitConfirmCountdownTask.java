/*
 * One tick of the waiting screen's countdown, run by the activity's timer. Each tick decrements
 * countdownSeconds and either ends the wait or re-arms the timer and refreshes the shown count.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.R;

/**
 * Countdown tick for the wait-for-confirmation screen.
 */
class WaitConfirmCountdownTask implements Runnable {
    final WaitFriendToConfirmActivity activity;

    WaitConfirmCountdownTask(WaitFriendToConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null timer means the countdown was stopped, so a tick already queued does nothing.
        if (activity.timer != null) {
            // Decrementing before the test means a count of 1 ends on this very tick.
            activity.countdownSeconds -= 1;
            // At zero the countdown stops, LAN search resumes and the timeout error is shown.
            // Otherwise one more tick is scheduled, so a count of 3 expires on the third tick.
            if (activity.countdownSeconds <= 0) {
                activity.stopCountdown();
                activity.startLanSearch();
                activity.showErrorDialog(activity.getText(R.string.waiting_timeout));
            } else {
                activity.timer.restart();
                // Runs after the decrement, so the text shows the seconds left.
                activity.updateCountdownText();
            }
        }
    }
}
