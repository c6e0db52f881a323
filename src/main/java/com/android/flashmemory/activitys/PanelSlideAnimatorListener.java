/*
 * Sets the panel's hidden flag when a slide animation ends. A target of 0 marks it shown, a target
 * equal to offsetX marks it hidden, and any other target leaves the flag unchanged. offsetX is
 * read when the animation ends, not at construction.
 */
package com.android.flashmemory.activitys;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class PanelSlideAnimatorListener extends AnimatorListenerAdapter {
	
	final Panel panel;
	
	private final float targetOffset;

	PanelSlideAnimatorListener(Panel panel, float targetOffset) {
		this.panel = panel;
		this.targetOffset = targetOffset;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (targetOffset == 0) {
			panel.hidden = false;
		} else if (targetOffset == panel.offsetX) {
			panel.hidden = true;
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// empty
	}

}
