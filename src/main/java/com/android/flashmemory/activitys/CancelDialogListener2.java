package com.android.flashmemory.activitys;

import android.content.DialogInterface;

/**
 * Dialog click listener that runs the app's exit routine and dismisses the dialog.
 */
class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final ConnectionActivity activity;

    CancelDialogListener2(ConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike ExitDialogListener2, this does not finish the activity itself.
        activity.app.goHome();
        dialog.dismiss();
    }
}
