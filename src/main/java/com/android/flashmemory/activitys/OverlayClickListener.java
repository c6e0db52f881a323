/*
 * Click handler for the home guide overlay: a click removes the cover view from the given
 * FrameLayout, taking the overlay off the screen.
 */
package com.android.flashmemory.activitys;

import android.view.View;
import android.widget.FrameLayout;

/**
 * A tap on the guide overlay outside its button closes the overlay.
 */
class OverlayClickListener implements View.OnClickListener {

	final HomeActivity activity;

	private final FrameLayout layout;
	private final View cover;

	OverlayClickListener(HomeActivity activity, FrameLayout layout, View cover) {
		this.activity = activity;
		this.layout = layout;
		this.cover = cover;
	}

	@Override
	public void onClick(View view) {
		layout.removeView(cover);
	}

}
