/*
 * Click listener that stores guide_trans as true, hides the guide view, sends the app home and
 * clears the activity's showGuide flag.
 */
package com.android.flashmemory.activitys;

import android.view.View;

class GuideClickListener implements View.OnClickListener {
	
	final NewConnectionActivity activity;
	
	private final View guideView;
	
	GuideClickListener(NewConnectionActivity activity, View guideView) {
		this.activity = activity;
		this.guideView = guideView;
	}
	
	@Override
	public void onClick(View view) {
		activity.app.setBoolPref("guide_trans", true);
		guideView.setVisibility(View.GONE);
		activity.app.goHome();
		activity.showGuide = false;
	}

}
