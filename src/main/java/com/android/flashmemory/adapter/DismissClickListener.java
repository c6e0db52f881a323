/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.android.flashmemory.adapter;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
