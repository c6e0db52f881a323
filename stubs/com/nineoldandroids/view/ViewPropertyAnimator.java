// Stand-in for NineOldAndroids' ViewPropertyAnimator: hands on to the platform's View.animate(),
// which starts the animation by itself on the next frame. The served library (2.4.0) waits for a
// window before it starts, so the icon that its start listener adds to one never flew; its other
// classes here go with this one.
package com.nineoldandroids.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ViewPropertyAnimator {
	private final android.view.ViewPropertyAnimator animator;

	private ViewPropertyAnimator(android.view.ViewPropertyAnimator animator) {
		this.animator = animator;
	}

	public static ViewPropertyAnimator animate(final View view) {
		final android.view.ViewPropertyAnimator animator = view.animate();
		if (!view.isAttachedToWindow()) {
			// The platform waits for a window before starting; a view that its start listener
			// adds to one (the icon flying to the tab) is started from the main thread instead.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!view.isAttachedToWindow()) {
						animator.start();
					}
				}
			});
		}
		return new ViewPropertyAnimator(animator);
	}

	public ViewPropertyAnimator rotation(float value) {
		animator.rotation(value);
		return this;
	}

	public ViewPropertyAnimator translationX(float value) {
		animator.translationX(value);
		return this;
	}

	public ViewPropertyAnimator translationXBy(float value) {
		animator.translationXBy(value);
		return this;
	}

	public ViewPropertyAnimator translationYBy(float value) {
		animator.translationYBy(value);
		return this;
	}

	public ViewPropertyAnimator scaleX(float value) {
		animator.scaleX(value);
		return this;
	}

	public ViewPropertyAnimator scaleY(float value) {
		animator.scaleY(value);
		return this;
	}

	public ViewPropertyAnimator alpha(float value) {
		animator.alpha(value);
		return this;
	}

	public ViewPropertyAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	// The listener hears the start and the end (also after a cancel)
	public ViewPropertyAnimator setListener(final com.nineoldandroids.animation.AnimatorListenerAdapter listener) {
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(null);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(null);
			}
		});
		return this;
	}
}
