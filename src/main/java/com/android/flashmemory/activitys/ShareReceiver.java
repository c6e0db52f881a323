/*
 * Receiver held by HomeActivity that reacts only to the hidden share-receive action, by setting
 * skipCleanup and finishing the activity.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A hidden share-receive, started by the share service, closes HomeActivity and keeps the app's
 * resources for the transfer.
 */
class ShareReceiver extends BroadcastReceiver {

	final HomeActivity activity;

	ShareReceiver(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ("com.android.flashmemory.ACTION_SHARE_RECEIVE_HIDDEN".equals(intent.getAction())) {
			// Set before finish so the activity's teardown, which runs later, already sees it.
			activity.skipCleanup = true;
			activity.finish();
		}
	}

}
