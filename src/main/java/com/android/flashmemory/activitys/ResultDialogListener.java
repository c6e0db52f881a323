/*
 * Handles confirmation of the error dialog. It dismisses the dialog, restarts LAN search and, for
 * some peer levels or file limits, P2P. It then finishes the activity with result 1 and clears the
 * app's connect step and P2P device.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

import com.android.flashmemory.FlashMemoryApp;

/**
 * Listens for dismiss on error dialog.
 */
class ResultDialogListener implements DialogInterface.OnClickListener {
    final WaitFriendToConfirmActivity activity;

    ResultDialogListener(WaitFriendToConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startLanSearch();
        // Peer level 259 or 261 restarts P2P whatever the file limit; for other levels only a file
        // limit of 512 or 260 does.
        if (activity.friend.getLevel() == 259 || activity.friend.getLevel() == 261) {
            FlashMemoryApp.getInstance().restartP2p();
        } else if (FlashMemoryApp.getInstance().getFileLimit() == 512 || FlashMemoryApp.getInstance().getFileLimit() == 260) {
            FlashMemoryApp.getInstance().restartP2p();
        }
        activity.setResult(1);
        activity.finish();
        FlashMemoryApp.getInstance().setConnectStep(0);
        FlashMemoryApp.getInstance().getP2pManager().setDevice(null);
    }
}
