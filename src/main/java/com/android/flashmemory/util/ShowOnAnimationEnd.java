/*
 * Makes an ImageView visible once its animation ends, so an overlay kept INVISIBLE while it fades
 * in appears only afterward; start and repeat events are ignored.
 */
package com.android.flashmemory.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class ShowOnAnimationEnd implements Animation.AnimationListener {

	private final ImageView target;

	ShowOnAnimationEnd(ImageView target) {
		this.target = target;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		target.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
