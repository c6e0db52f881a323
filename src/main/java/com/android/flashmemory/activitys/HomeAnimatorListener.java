/*
 * Restarts NewHomeActivity's animatorSet whenever the animation it is attached to ends, which
 * keeps that animation looping. On Android, cancelling an Animator also delivers an end event, so
 * cancelling alone does not stop the loop.
 */
package com.android.flashmemory.activitys;

import android.animation.Animator;

class HomeAnimatorListener implements Animator.AnimatorListener {

	final NewHomeActivity activity;

	HomeAnimatorListener(NewHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
		// empty
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		activity.animatorSet.start();
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
		// empty
	}

	@Override
	public void onAnimationStart(Animator animator) {
		// empty
	}

}
