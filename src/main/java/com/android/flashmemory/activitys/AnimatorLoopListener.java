/*
 * Makes the intro animation loop: each time the fragment's AnimatorSet ends, onAnimationEnd starts
 * it again, while start, cancel and repeat events do nothing. fragment.animator is read at every
 * end.
 */
package com.android.flashmemory.activitys;

import android.animation.Animator;

class AnimatorLoopListener implements Animator.AnimatorListener{
	final IntroAnimFragment fragment;

	AnimatorLoopListener(IntroAnimFragment fragment){
		this.fragment = fragment;
	}
    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.animator.start();
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
}
