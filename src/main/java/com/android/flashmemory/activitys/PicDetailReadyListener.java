package com.android.flashmemory.activitys;

import com.android.flashmemory.views.ResetCallback;

class PicDetailReadyListener implements ResetCallback {

	final PicDetailActivity activity;

	PicDetailReadyListener(PicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchUp() {
		// FavoriteIconRunnable runs on the gallery 300 ms after the touch-up.
		activity.gallery.postDelayed(new FavoriteIconRunnable(this), 300);
	}

}
