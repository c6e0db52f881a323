/*
 * Leaves the home guide for MainTabActivity. It sets file limit 512, connect state 0 and
 * shake-connect off before starting the tab activity. It then removes the activity's guideView
 * from the layout and records "guide_shake" as true.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

class GuideToTabListener implements View.OnClickListener {
	
	final NewHomeActivity activity;
	
	private final FrameLayout layout;

	GuideToTabListener(NewHomeActivity activity, FrameLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View view) {
		final Intent intent = new Intent(activity, MainTabActivity.class);
		activity.app.setFileLimit(512);
		activity.app.setConnectState(0);
		activity.app.setShakeConnect(false);
		activity.startActivity(intent);
		layout.removeView(activity.guideView);
		activity.app.setBoolPref("guide_shake", true);
	}

}
