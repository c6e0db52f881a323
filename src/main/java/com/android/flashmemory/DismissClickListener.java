/*
 * Button click handler that dismisses the dialog first and then returns the app to home.
 */
package com.android.flashmemory;

import android.content.DialogInterface;

    class DismissClickListener implements DialogInterface.OnClickListener {
        final FlashMemoryApp app;

        DismissClickListener(FlashMemoryApp app) {
            this.app = app;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            app.goHome();
        }
    }
