/*
 * Flips the home activity's guideShown flag on each click and sets the icon to match the new
 * value: the back icon when it becomes true, the next icon when it becomes false.
 */
package com.android.flashmemory.activitys;

import android.view.View;
import android.widget.ImageView;

import com.android.flashmemory.R;

class ToggleIconListener implements View.OnClickListener {
	
	final NewHomeActivity activity;
	
	private final ImageView icon;

	ToggleIconListener(NewHomeActivity activity, ImageView icon) {
		this.activity = activity;
		this.icon = icon;
	}

	@Override
	public void onClick(View view) {
		if (!activity.guideShown) {
			icon.setImageResource(R.drawable.ic_back_guides);
		} else {
			icon.setImageResource(R.drawable.ic_next_guides);
		}
		activity.guideShown = !activity.guideShown;
	}

}
