package com.android.flashmemory.activitys;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewPropertyAnimator;

class LayoutTransitionListener implements LayoutTransition.TransitionListener {
	final MainTabActivity host;
	private final int[] location;
	private final ImageView flyingIcon;
	private final int[] origin;
	private final ImageView targetIcon;

	LayoutTransitionListener(MainTabActivity paramMainTabActivity,
			int[] paramArrayOfInt, ImageView paramImageView1,
			int[] paramArrayOfInt2, ImageView paramImageView2) {
		this.host = paramMainTabActivity;
		this.location = paramArrayOfInt;
		this.flyingIcon = paramImageView1;
		this.origin = paramArrayOfInt2;
		this.targetIcon = paramImageView2;
	}

	public void endTransition(LayoutTransition paramLayoutTransition,
			ViewGroup paramViewGroup, View paramView, int paramInt) {
		// Only the expand button's transition starts the flight; other views are ignored.
		if (paramView == this.host.expandButton) {
			View localView1 = this.host.findViewById(2131165834);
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

	public void startTransition(LayoutTransition paramLayoutTransition,
			ViewGroup paramViewGroup, View paramView, int paramInt) {
	}
}
