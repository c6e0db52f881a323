/*
 * Keeps the activity's file list hidden while an animation runs: the list becomes invisible at the
 * start and visible again at the end, and repeats change nothing.
 */
package com.android.flashmemory.activitys;

import android.view.View;
import android.view.animation.Animation;

class FadeInAnimationListener implements
		Animation.AnimationListener {
	final MainTabActivity host;

	FadeInAnimationListener(MainTabActivity activity) {
		this.host = activity;
	}

	public void onAnimationEnd(Animation animation) {
		this.host.fileListView.setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		this.host.fileListView.setVisibility(View.INVISIBLE);
	}
}
