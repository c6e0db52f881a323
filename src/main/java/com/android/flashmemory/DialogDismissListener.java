/*
 * When a dialog is dismissed, this clears the app's dialog reference and showing flag so the app
 * treats no dialog as open.
 */
package com.android.flashmemory;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final FlashMemoryApp app;

    DialogDismissListener(FlashMemoryApp app) {
        this.app = app;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        app.dialog = null;
        app.dialogShowing = false;
    }
}
