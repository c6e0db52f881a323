/*
 * Same fly-to-header callbacks as FlyToTabAnimator, but holding the activity directly. The icon is
 * added to the header at start without a parent check, then removed at the end and the device list
 * refreshed; the guide hint is left alone.
 */
package com.android.flashmemory.activitys;

import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class FlyToTabAnimatorAlt extends AnimatorListenerAdapter {
	final MainTabActivity host;
	private final ImageView icon;

	FlyToTabAnimatorAlt(MainTabActivity host,
			ImageView icon) {
		this.host = host;
		this.icon = icon;
	}

	public void onAnimationStart(Animator animation) {
		this.host.headerLayout.addView(this.icon);
		super.onAnimationStart(animation);
	}

	public void onAnimationEnd(Animator animation) {
		this.host.headerLayout.removeView(this.icon);
		this.host.refreshDeviceList();
	}
}
