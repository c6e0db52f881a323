package com.android.flashmemory.activitys;

import android.view.animation.Animation;

class FadeInAnimationListener implements
		Animation.AnimationListener {
	final MainTabActivity host;

	FadeInAnimationListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onAnimationEnd(Animation paramAnimation) {
		this.host.fileListView.setVisibility(0);
	}

	public void onAnimationRepeat(Animation paramAnimation) {
	}

	public void onAnimationStart(Animation paramAnimation) {
		// INVISIBLE keeps the list's layout space while the animation runs; it becomes visible
		// only when it ends.
		this.host.fileListView.setVisibility(4);
	}
}
