/*
 * Receiver for hot-app download progress. It acts only on the hot-app download action, and only
 * when an "appName" extra is present. It forwards state and percent, each defaulting to 0, to the
 * activity's progress bar.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HotAppDownloadReceiver extends BroadcastReceiver {

    final HotAppActivity activity;

    HotAppDownloadReceiver(final HotAppActivity hotAppActivity) {
        this.activity = hotAppActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.android.flashmemory.ACTION_HOT_APP_DOWNLOAD".equals(intent
                .getAction())) {
            String name = intent.getStringExtra("appName");
            if (name != null) {
                int percent = intent.getIntExtra("percent", 0);
                int status = intent.getIntExtra("state", 0);
                // The argument order is state, name, then percent, which differs from the order
                // the extras are read in.
                activity.setProgressBar(status, name, percent);
            }
        }
    }
}
