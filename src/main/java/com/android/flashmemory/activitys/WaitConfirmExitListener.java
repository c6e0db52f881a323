/*
 * Button handler for the waiting screen's exit dialog; any button it is set on sends the app home
 * through the FlashMemoryApp singleton, closes the screen and closes the dialog.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

import com.android.flashmemory.FlashMemoryApp;

/**
 * Listens for exit confirmation on waiting dialog.
 */
class WaitConfirmExitListener implements DialogInterface.OnClickListener {
    final WaitFriendToConfirmActivity activity;

    WaitConfirmExitListener(WaitFriendToConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exits the app first, then finishes this screen and closes the dialog.
        FlashMemoryApp.getInstance().goHome();
        activity.finish();
        dialog.dismiss();
    }
}
