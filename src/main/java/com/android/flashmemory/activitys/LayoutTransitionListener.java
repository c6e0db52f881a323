package com.android.flashmemory.activitys;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.flashmemory.R;
import com.nineoldandroids.view.ViewPropertyAnimator;

class LayoutTransitionListener implements LayoutTransition.TransitionListener {
	final MainTabActivity host;
	private final int[] location;
	private final ImageView flyingIcon;
	private final int[] origin;
	private final ImageView targetIcon;

	LayoutTransitionListener(MainTabActivity host,
			int[] location, ImageView flyingIcon,
			int[] origin, ImageView targetIcon) {
		this.host = host;
		this.location = location;
		this.flyingIcon = flyingIcon;
		this.origin = origin;
		this.targetIcon = targetIcon;
	}

	public void endTransition(LayoutTransition transition,
			ViewGroup container, View view, int transitionType) {
		// Only the expand button's transition starts the flight; other views are ignored.
		if (view == this.host.expandButton) {
			View localView1 = this.host.findViewById(R.id.expand_button);
			localView1.getLocationOnScreen(location);
			// Offset from origin so targetIcon's centre meets localView1's centre, e.g. 300 - 100
			// - 40/2 + 60/2 = 210. The y offset is computed the same way.
			ViewPropertyAnimator localObjectAnimator = ViewPropertyAnimator.animate(this.flyingIcon).scaleY(0.1F).scaleX(0.1F)
					.translationXBy(location[0] - origin[0] - this.targetIcon.getWidth() / 2 + localView1.getWidth() / 2);
			int yCooridinate = location[1] - origin[1] - this.targetIcon.getHeight() / 2;

			yCooridinate = yCooridinate + localView1.getHeight() / 2;
			localObjectAnimator.translationYBy(yCooridinate).rotation(360.0F).setDuration(850L).setListener(new FlyToTabAnimator(this, flyingIcon));
		}
	}

	public void startTransition(LayoutTransition transition,
			ViewGroup container, View view, int transitionType) {
	}
}
