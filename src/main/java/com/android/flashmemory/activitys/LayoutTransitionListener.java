/*
 * Waits for the layout transition that moves the activity's expand button, then animates the
 * flying icon from its origin onto that button. The icon shrinks to a tenth, spins 360 degrees
 * over 850 ms and hands cleanup to FlyToTabAnimator. Transitions of other views, and transition
 * starts, are ignored.
 */
package com.android.flashmemory.activitys;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewPropertyAnimator;

class LayoutTransitionListener implements LayoutTransition.TransitionListener {
	final MainTabActivity host;
	/**
	 * Reused buffer: getLocationOnScreen writes the expand button's screen x and y into it.
	 */
	private final int[] location;
	private final ImageView flyingIcon;
	/**
	 * Screen x and y of the icon's starting point; the offsets below are measured from them.
	 */
	private final int[] origin;
	private final ImageView sourceView;

	LayoutTransitionListener(MainTabActivity host,
			int[] location, ImageView flyingIcon,
			int[] origin, ImageView sourceView) {
		this.host = host;
		this.location = location;
		this.flyingIcon = flyingIcon;
		this.origin = origin;
		this.sourceView = sourceView;
	}

	public void endTransition(LayoutTransition transition,
			ViewGroup container, View view, int transitionType) {
		if (view == this.host.expandButton) {
			this.host.expandButton.getLocationOnScreen(location);
			// Offset from origin so sourceView's centre meets the expand button's centre, e.g. 300 - 100
			// - 40/2 + 60/2 = 210. The y offset is computed the same way.
			ViewPropertyAnimator animator = ViewPropertyAnimator.animate(this.flyingIcon).scaleY(0.1F).scaleX(0.1F)
					.translationXBy(location[0] - origin[0] - this.sourceView.getWidth() / 2 + this.host.expandButton.getWidth() / 2);
			int deltaY = location[1] - origin[1] - this.sourceView.getHeight() / 2;

			deltaY = deltaY + this.host.expandButton.getHeight() / 2;
			animator.translationYBy(deltaY).rotation(360.0F).setDuration(850L).setListener(new FlyToTabAnimator(this, flyingIcon));
		}
	}

	public void startTransition(LayoutTransition transition,
			ViewGroup container, View view, int transitionType) {
	}
}
