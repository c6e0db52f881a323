/*
 * Dialog button listener that closes the dialog it was pressed in; the button index is ignored, so
 * any button dismisses it.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final HomeActivity activity;

    DismissDialogListener(final HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
