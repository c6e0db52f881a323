/*
 * Forwards each click on the view it is attached to to the waiting activity, which then shows its
 * exit dialog.
 */
package com.android.flashmemory.activitys;

import android.view.View;

/**
 * Handles button click to show exit dialog.
 */
class ButtonClickListener implements View.OnClickListener {
    final WaitFriendToConfirmActivity activity;

    ButtonClickListener(WaitFriendToConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showExitDialog();
    }
}
