/*
 * An Animation that the framework calls once per frame: initialize creates the Camera, then
 * applyTransformation interpolates the angle and the depth and writes the resulting matrix into
 * that frame's Transformation.
 */
package com.android.flashmemory.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D from one angle to another around a vertical (or horizontal) axis through
 * (centerX, centerY), moving it depthZ away while turning.
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	/**
	 * When true the view moves away as time goes on, otherwise it comes back from depthZ.
	 */
	private final boolean reverse;
	/**
	 * When true the view turns around the Y axis, otherwise around the X axis.
	 */
	private final boolean rotateY;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse, boolean rotateY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
		this.rotateY = rotateY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation uses this Camera, so the animation must be initialized before its
		// first frame.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in the interpolated time, e.g. going from 0 to 90 degrees, a time of 0.5 gives
		// 45.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		Matrix matrix = t.getMatrix();

		// save and restore keep each frame's translate and rotate from piling onto the next frame.
		camera.save();
		if (reverse) {
			camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
		}
		if (rotateY) {
			camera.rotateY(degrees);
		} else {
			camera.rotateX(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();

		// Moves the pivot to the center before the camera's turn and back after it, so the view
		// turns around (centerX, centerY) instead of its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
