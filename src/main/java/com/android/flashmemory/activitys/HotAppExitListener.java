/*
 * Dialog button listener that finishes the hot-app activity whichever button was pressed, closing
 * that screen along with the dialog.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class HotAppExitListener implements DialogInterface.OnClickListener {

    final HotAppActivity activity;

    HotAppExitListener(final HotAppActivity hotAppActivity) {
        this.activity = hotAppActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
