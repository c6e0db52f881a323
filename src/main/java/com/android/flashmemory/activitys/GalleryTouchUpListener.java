package com.android.flashmemory.activitys;

import com.android.flashmemory.views.ResetCallback;

class GalleryTouchUpListener implements ResetCallback {

	final PicDetailActivity activity;

	GalleryTouchUpListener(PicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReset() {
		// FavoriteIconRunnable runs on the gallery 300 ms after the reset.
		activity.gallery.postDelayed(new FavoriteIconRunnable(this), 300);
	}

}
