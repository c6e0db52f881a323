/*
 * Closes the home guide overlay by removing its view from the layout. The "guide_home" preference
 * is set to true only when the activity's guideShown flag is true at click time; otherwise the
 * preference is left unchanged.
 */
package com.android.flashmemory.activitys;

import android.view.View;
import android.widget.FrameLayout;

class GuideCloseListener implements View.OnClickListener {
	
	final NewHomeActivity activity;
	
	private final FrameLayout layout;
	private final View guideView;

	GuideCloseListener(NewHomeActivity activity, FrameLayout layout, View view) {
		this.activity = activity;
		this.layout = layout;
		this.guideView = view;
	}

	@Override
	public void onClick(View view) {
		if (activity.guideShown) {
			activity.app.setBoolPref("guide_home", true);
		}
		layout.removeView(guideView);
	}

}
