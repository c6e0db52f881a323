// Stand-in for NineOldAndroids' AnimatorListenerAdapter: a listener whose callbacks do nothing
// until overridden.
package com.nineoldandroids.animation;

public abstract class AnimatorListenerAdapter {

	public void onAnimationStart(Animator animation) {
	}

	public void onAnimationEnd(Animator animation) {
	}
}
