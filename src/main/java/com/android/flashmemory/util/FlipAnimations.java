package com.android.flashmemory.util;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

/**
 * Animation utility class
 * 
 */
public class FlipAnimations {

	/**
	 * creates a flip-out rotation
	 * 
	 * @param width
	 *            twice the X point of the rotation center
	 * @param listener
	 *            animation end event listener
	 * @return animation
	 */
	public static Animation createFlipOutAnimation(int width,
			Animation.AnimationListener listener) {

		Rotate3dAnimation rotation = new Rotate3dAnimation(0, -90,

		width / 2.0f, 0.0f, 0.0f, true, true);

		// Lasts half a second and slows toward the end through the decelerate interpolator.
		rotation.setDuration(500);

		rotation.setInterpolator(new DecelerateInterpolator());

		rotation.setAnimationListener(listener);

		return rotation;
	}

	/**
	 * draws an "incoming from the back" animation
	 * 
	 * @param width
	 *            twice the X point of the rotation center
	 * @param listener
	 *            animation end event listener
	 * @return animation
	 */
	public static Animation createFlipBounceAnimation(int width,
			Animation.AnimationListener listener) {

		Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0,

		width / 2.0f, 0.0f, 0.0f, false, true);

		rotation.setDuration(300);

		Rotate3dAnimation rotationSmall = new Rotate3dAnimation(0, -10,

		width / 2.0f, 0.0f, 0.0f, true, true);

		rotationSmall.setDuration(100);

		// Runs for 100 ms right after the 300 ms turn-in.
		rotationSmall.setStartOffset(300);

		Rotate3dAnimation rotationBack = new Rotate3dAnimation(-10,

		0, width / 2.0f, 0.0f, 0.0f, false, true);

		rotationBack.setDuration(100);

		// Runs for 100 ms right after the dip.
		rotationBack.setStartOffset(400);

		// Children keep their own timing and interpolators. The listener belongs to the set, not
		// to each child.
		AnimationSet as = new AnimationSet(false);

		as.addAnimation(rotation);

		as.addAnimation(rotationSmall);

		as.addAnimation(rotationBack);

		as.setAnimationListener(listener);

		return as;
	}
}
