package com.android.flashmemory.activitys;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class PanelOpenAnimatorListener extends AnimatorListenerAdapter {
	
	final Panel panel;
	
	PanelOpenAnimatorListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The end of the animation always marks the panel hidden.
		panel.hidden = true;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// empty
	}
	
}
