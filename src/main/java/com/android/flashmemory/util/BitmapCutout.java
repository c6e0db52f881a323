package com.android.flashmemory.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Bitmap cutout helper
 * 
 */
public class BitmapCutout {

	/**
	 * cuts the shape of the first bitmap out of the second one
	 * 
	 * @param background
	 *            the bitmap whose shape is cut out
	 * @param foreground
	 *            the bitmap to cut from, scaled to the size of background
	 * @return the cut bitmap
	 */
	public static Bitmap cutOut(Bitmap background, Bitmap foreground) {

		Bitmap result = null;

		// Scaling to the background's size makes both bitmaps line up pixel for pixel at the
		// origin.
		final Bitmap fUp = Bitmap.createScaledBitmap(foreground,
				background.getWidth(), background.getHeight(), true);
		result = Bitmap.createBitmap(background.getWidth(),
				background.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas bCanvas = new Canvas(result);

		Paint blendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		blendingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		// The foreground is drawn first so that the DST_OUT pass below erases from it.
		bCanvas.drawBitmap(fUp, 0, 0, null);

		// DST_OUT keeps foreground pixels only where the background is transparent, so the
		// background's shape is cut away.
		bCanvas.drawBitmap(background, 0, 0, blendingPaint);

		blendingPaint.setXfermode(null);

		return result;
	}

	/**
	 * cuts the shape of a bitmap out of a drawable
	 * 
	 * @param background
	 *            the bitmap whose shape is cut out
	 * @param foreground
	 *            the drawable to cut from
	 * @return the cut bitmap
	 */
	public static Bitmap cutOut(Bitmap background, Drawable foreground) {
		// The foreground must be a BitmapDrawable, or this cast throws ClassCastException.
		return cutOut(background, ((BitmapDrawable) foreground).getBitmap());
	}

	/***
	 * sets a cutout as an {@link ImageView}'s content
	 * 
	 * @param container
	 *            the {@link ImageView}
	 * @param shapeResId
	 *            the resource whose shape is cut out
	 * @param image
	 *            the drawable to cut from
	 */
	public static void applyCutout(ImageView container, int shapeResId,
			Drawable image) {
		// Any failure, such as a missing resource or a non-bitmap mask, leaves the ImageView
		// unchanged.
		try {
			Bitmap shapeBitmap = BitmapFactory.decodeResource(
					container.getResources(), shapeResId);

			Bitmap finalBMP = BitmapCutout.cutOut(shapeBitmap, image);

			container.setImageBitmap(finalBMP);
			container.setScaleType(ImageView.ScaleType.CENTER_CROP);

		} catch (Exception e) {
		}

	}
}
