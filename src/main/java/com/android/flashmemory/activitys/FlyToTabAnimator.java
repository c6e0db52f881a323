/*
 * Animator callbacks for the icon flown by LayoutTransitionListener. The icon is added to the
 * header at start; at the end it is removed, the device list is refreshed and the guide hint is
 * dismissed.
 */
package com.android.flashmemory.activitys;

import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class FlyToTabAnimator extends AnimatorListenerAdapter {
	final LayoutTransitionListener parent;
	private final ImageView icon;

	FlyToTabAnimator(LayoutTransitionListener listener,
			ImageView icon) {
		this.parent = listener;
		this.icon = icon;
	}

	public void onAnimationStart(Animator animation) {
		// The parent check avoids adding a view that already has a parent, which Android rejects
		// with an exception.
		if (this.icon.getParent() == null)
			this.parent.host.headerLayout.addView(this.icon);
		super.onAnimationStart(animation);
	}

	public void onAnimationEnd(Animator animation) {
		this.parent.host.headerLayout.removeView(this.icon);
		this.parent.host.refreshDeviceList();
		this.parent.host.dismissGuideHint();
	}
}
