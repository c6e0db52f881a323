/*
 * Button handler for the connection screen's exit dialog: any button it is bound to sends the app
 * home through the activity's application object and then closes the dialog.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

/**
 * Dialog click listener that runs the app's exit routine and dismisses the dialog.
 */
class ConnectionExitConfirmListener implements DialogInterface.OnClickListener {
    final ConnectionActivity activity;

    ConnectionExitConfirmListener(ConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike WaitConfirmExitListener, this does not finish the activity itself.
        activity.app.goHome();
        dialog.dismiss();
    }
}
