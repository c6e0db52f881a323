/*
 * Consumes a touch when the activity reports that it closed an open panel; otherwise the event
 * passes on to the touched view.
 */
package com.android.flashmemory.activitys;

import android.view.MotionEvent;
import android.view.View;

class MainTabTouchListener implements View.OnTouchListener {
	
	final MainTabActivity activity;
	
	MainTabTouchListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (activity.closePanels()) {
			return true;
		}
		return false;
	}

}
