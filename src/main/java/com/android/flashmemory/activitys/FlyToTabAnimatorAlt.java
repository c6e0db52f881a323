package com.android.flashmemory.activitys;

import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class FlyToTabAnimatorAlt extends AnimatorListenerAdapter {
	final MainTabActivity host;
	private final ImageView icon;

	FlyToTabAnimatorAlt(MainTabActivity paramMainTabActivity,
			ImageView paramImageView) {
		this.host = paramMainTabActivity;
		this.icon = paramImageView;
	}

	public void onAnimationStart(Animator paramAnimator) {
		// Adds the icon unconditionally, so it must have no parent yet, or addView throws.
		this.host.headerLayout.addView(this.icon);
		super.onAnimationStart(paramAnimator);
	}

	public void onAnimationEnd(Animator paramAnimator) {
		this.host.headerLayout.removeView(this.icon);
		this.host.refreshDeviceList();
	}
}
