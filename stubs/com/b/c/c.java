// Stand-in for NineOldAndroids' ViewPropertyAnimator (short name com.b.c.c): hands on to the
// platform's View.animate(), which starts the animation by itself on the next frame.
package com.b.c;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class c {
	private final ViewPropertyAnimator animator;

	private c(ViewPropertyAnimator animator) {
		this.animator = animator;
	}

	// animate
	public static c a(final View view) {
		final ViewPropertyAnimator animator = view.animate();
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
		return new c(animator);
	}

	// rotation
	public c a(float value) {
		animator.rotation(value);
		return this;
	}

	// translationX
	public c b(float value) {
		animator.translationX(value);
		return this;
	}

	// translationXBy
	public c c(float value) {
		animator.translationXBy(value);
		return this;
	}

	// translationYBy
	public c d(float value) {
		animator.translationYBy(value);
		return this;
	}

	// scaleX
	public c e(float value) {
		animator.scaleX(value);
		return this;
	}

	// scaleY
	public c f(float value) {
		animator.scaleY(value);
		return this;
	}

	// alpha
	public c g(float value) {
		animator.alpha(value);
		return this;
	}

	// setDuration
	public c a(long duration) {
		animator.setDuration(duration);
		return this;
	}

	// setListener: the listener hears the start and the end (also after a cancel)
	public c a(final com.b.a.c listener) {
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.a(null);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.b(null);
			}
		});
		return this;
	}
}
