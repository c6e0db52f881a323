/*
 * Clears the current share selection on click: it broadcasts the clean-select action, then
 * refreshes the main tab's device list and closes the share panel.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.view.View;

class CleanClickListener implements View.OnClickListener {
	
	final MainTabActivity activity;
	
	CleanClickListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent().setAction("com.android.flashmemory.ACTION_CLEAN_SELECT_SHAREDATA");
        activity.sendBroadcast(intent);
		activity.refreshDeviceList();
		activity.toggleSharePanel(false);
	}

}
