package com.android.flashmemory.activitys;

import com.android.flashmemory.views.TouchUpListener;

class GalleryTouchUpListener implements TouchUpListener {

	final PicDetailActivity activity;

	GalleryTouchUpListener(PicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchUp() {
		// FavoriteIconRunnable runs on the gallery 300 ms after the touch-up.
		activity.gallery.postDelayed(new FavoriteIconRunnable(this), 300);
	}

}
