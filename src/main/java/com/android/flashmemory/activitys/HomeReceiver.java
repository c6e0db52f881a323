package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Handles home-screen broadcasts: a hidden share-receive finishes the activity, connectivity
 * changes refresh the version, hot-app updates redraw that entry, an update check result shows
 * the update screen when one is offered.
 */
class HomeReceiver extends BroadcastReceiver {

	final NewHomeActivity activity;

	HomeReceiver(NewHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action.equals("com.android.flashmemory.ACTION_SHARE_RECEIVE_HIDDEN")) {
			// keepData is set before finish so the flag is already in place during teardown.
			activity.keepData = true;
			activity.finish();
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			activity.refreshVersion();
		} else if (action.equals("com.android.flashmemory.ACTION_HOTAPP_UPDATE_FINISHED")) {
			activity.updateHotAppEntry();
		} else if (action.equals("com.android.flashmemory.ACTION_UPDATE_RESULT")) {
			activity.app.showUpdateIfNeeded(activity);
		}
	}

}
