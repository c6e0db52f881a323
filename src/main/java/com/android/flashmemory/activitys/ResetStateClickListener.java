/*
 * Resets an app entry's type to 0 on a dialog click and, when the hot-app adapter exists, redraws
 * the list so the row shows the reset state.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

import com.android.flashmemory.media.AppInfo;

class ResetStateClickListener implements DialogInterface.OnClickListener {
	
	final HotAppActivity activity;
	
	private final AppInfo appInfo;
	
	ResetStateClickListener(HotAppActivity activity, AppInfo appInfo) {
		this.activity = activity;
		
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		appInfo.setType(0);
		if(activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}

}
