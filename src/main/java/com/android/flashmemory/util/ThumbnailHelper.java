package com.android.flashmemory.util;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Contains static helper functions for scaling images.
 *
 */
public class ThumbnailHelper {

	private static final Uri albumArtUri = Uri
			.parse("content://media/external/audio/albumart");

	/**
	 * computes the sample size needed to resample the bitmap to the needed
	 * target size
	 * 
	 * @param options
	 *            the current bitmap properties
	 * @param minSideLength
	 *            the minimum side's length
	 * @param maxNumOfPixels
	 *            the maximum area in pixels
	 * @return the computed sample size
	 */
	private static int calculateSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int inSampleSize = computeSampleRatio(options, minSideLength,
				maxNumOfPixels);
		int roundedSampleSize;
		// Ratios up to 8 round up to the next power of two (3 becomes 4, 5 becomes 8). Larger
		// ratios round up to a multiple of 8 (10 becomes 16, 17 becomes 24).
		if (inSampleSize <= 8) {
			roundedSampleSize = 1;
			while (roundedSampleSize < inSampleSize) {
				roundedSampleSize <<= 1;
			}
		} else {
			roundedSampleSize = (inSampleSize + 7) / 8 * 8;
		}

		return roundedSampleSize;
	}

	/***
	 * converts a {@link Drawable} to a {@link Bitmap}
	 * 
	 * @param d
	 *            the source drawable
	 * @return the converted bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable d) {

		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		// The drawable must report a positive intrinsic width and height, because createBitmap
		// rejects sizes of zero or less. Only non-opaque drawables get an alpha channel; opaque
		// ones use the smaller RGB_565 format.
		Bitmap result = Bitmap.createBitmap(
				width,
				height,
				d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);
		// Without bounds the drawable would draw nothing into the bitmap.
		d.setBounds(0, 0, width, height);
		d.draw(canvas);

		return result;
	}

	/**
	 * crops an {@link ImageView}'s bitmap
	 * 
	 * @param imageView
	 *            the source image view
	 * @param cropWidth
	 *            the new width
	 * @param cropHeight
	 *            the new height
	 * @param mode
	 *            the crop mode
	 * @return The cropped bitmap
	 */
	public static Bitmap scaleViewBitmap(ImageView imageView, int cropWidth,
			int cropHeight, ScaleMode mode) {

		Bitmap sourceImage = null;
		try {

			// If the drawable is not a BitmapDrawable, this cast throws and the catch below
			// renders it into a new bitmap instead.
			BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();

			if (drawable != null)
				sourceImage = drawable.getBitmap();

			// When the drawable holds no bitmap, the view's background bitmap is used.
			if (sourceImage == null)
				sourceImage = ((BitmapDrawable) imageView.getBackground())
						.getBitmap();

		} catch (ClassCastException e) {
			sourceImage = drawableToBitmap(imageView.getDrawable());
		}

		// Only CROP trims the source, and only FIT shrinks the destination. The output therefore
		// matches the crop size except in FIT mode.
		Rect sourceRect = ThumbnailHelper.calculateSourceRect(
				sourceImage.getWidth(), sourceImage.getHeight(), cropWidth,
				cropHeight, mode);
		Rect destRect = ThumbnailHelper.calculateDestRect(
				sourceImage.getWidth(), sourceImage.getHeight(), cropWidth,
				cropHeight, mode);

		Bitmap output = Bitmap.createBitmap(destRect.width(), destRect.height(),
				Bitmap.Config.ARGB_8888);

		if (output != null) {
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(sourceImage, sourceRect, destRect, paint);
		}

		return output;
	}

	/***
	 * get video thumbnail
	 * 
	 * @param filePath
	 *            video file path
	 * @return Bitmap
	 */
	public static Bitmap getVideoThumbnail(String filePath) {
		String videoId = null;
		Bitmap bitmap = null;
		Cursor cs = null;
		try {
			// Looks up the MediaStore id whose stored file path equals filePath. Only the first
			// matching row is used.
			cs = FlashMemoryApp
					.getInstance()
					.getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Video.Media._ID },
							MediaStore.Video.Media.DATA + "=?",
							new String[] { filePath }, null);
			if (cs != null && cs.moveToFirst()) {
				videoId = cs.getString(0);
			}
		} catch (Exception e) {

		} finally {
			if (cs != null)
				cs.close();
		}
		// Returns null when the file is not indexed or when the query or thumbnail call throws.
		if (videoId != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(FlashMemoryApp.getInstance()
						.getContentResolver(), Long.parseLong(videoId),
						MediaStore.Video.Thumbnails.MINI_KIND, options);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/***
	 * decodes a large bitmap with a sample size to avoid out of memory
	 * exceptions
	 * 
	 * @param pathName
	 *            file path
	 * @param reqWidth
	 *            target width
	 * @param reqHeight
	 *            target height
	 * @return the sampled bitmap
	 */
	public static Bitmap decodeSampledBitmap(String pathName, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// Calculate inSampleSize
		options.inSampleSize = ThumbnailHelper.calculateSampleSize(options, -1,
				reqHeight * reqWidth);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// A 4000x3000 file with a 400x300 target gives ratio 10, rounded to 16, so the result is
		// about 250x188.
		return BitmapFactory.decodeFile(pathName, options);
	}

	/***
	 * creates a thumbnail sized bitmap with scaling option
	 * 
	 * @param path
	 *            file path
	 * @param width
	 *            target nominal width
	 * @param height
	 *            target nominal height
	 * @param mode
	 *            crop mode
	 * @return the bitmap
	 */
	public static Bitmap decodeScaledBitmap(String path, int width, int height,
			ScaleMode mode) {

		Bitmap theImage = null;

		Bitmap scaledBitmap = null;

		// Decoding at a reduced size first means the canvas step below never holds the
		// full-resolution image.
		theImage = decodeBitmapForScale(path, width, height, mode);

		// Returns null when the file cannot be decoded.
		if (theImage != null) {
			// Both rectangles are computed from the decoded size, not from the size of the file.
			Rect sourceRect = ThumbnailHelper.calculateSourceRect(
					theImage.getWidth(), theImage.getHeight(), width, height,
					mode);
			Rect destRect = ThumbnailHelper.calculateDestRect(
					theImage.getWidth(), theImage.getHeight(), width, height,
					mode);

			scaledBitmap = Bitmap.createBitmap(destRect.width(),
					destRect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(scaledBitmap);

			final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(theImage, sourceRect, destRect, paint);
		}
		return scaledBitmap;
	}

	/***
	 * Calculates the cropping rectangle
	 * 
	 * @param srcWidth
	 *            the width of the source image
	 * 
	 * @param srcHeight
	 *            the height of the source image
	 * @param dstWidth
	 *            target width
	 * @param dstHeight
	 *            target height
	 * @param mode
	 *            scaling mode
	 * @return the part of the source image to draw
	 */
	private static Rect calculateSourceRect(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, ScaleMode mode) {
		// Only CROP trims the source. FIT and SCALE_CROP draw the whole image.
		if (mode == ScaleMode.CROP) {
			final float srcAspect = (float) srcWidth / srcHeight;
			final float dstAspect = (float) dstWidth / dstHeight;

			// A source wider than the target keeps its full height and takes a centered strip. For
			// 400x200 into 100x100 the strip is 200 wide, giving Rect(100, 0, 300, 200).
			if (srcAspect > dstAspect) {
				final int srcRectWidth = (int) (srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth,
						srcHeight);
			} else {
				// A source taller than the target keeps its full width and takes a centered band
				// of the target's aspect ratio.
				final int srcRectHeight = (int) (srcWidth / dstAspect);
				final int srcRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, srcRectTop, srcWidth, srcRectTop
						+ srcRectHeight);
			}
		} else {
			return new Rect(0, 0, srcWidth, srcHeight);
		}
	}

	/***
	 * removes a mask defined for a {@link View}
	 * 
	 * @param view
	 *            the source view
	 */
	public static void removeOverlay(View view) {

		// The tag holds the overlay added by addOverlay; a null tag means there is nothing to
		// remove.
		final View overlay = (View) view.getTag();
		if (overlay != null) {
			ViewGroup container = (ViewGroup) view.getParent();
			container.removeView(overlay);
			// Clearing the tag lets addOverlay add a new overlay later.
			view.setTag(null);
		}

	}

	/***
	 * superimposes a mask over a {@link View}
	 * 
	 * @param view
	 *            the source view
	 * @param drawableRes
	 *            the resource by which the view will be masked
	 */
	public static void addOverlay(View view, int drawableRes) {
		// A non-null tag means an overlay is already attached, so repeated calls add nothing.
		if (view.getTag() == null) {

			final ImageView overlay = new ImageView(view.getContext());
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// Only the resource's size is read here, to position the overlay.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(view.getContext().getResources(),
					drawableRes, options);

			overlay.setImageResource(drawableRes);
			// The overlay stays hidden until the fade-in ends, when ShowOnAnimationEnd reveals it.
			overlay.setVisibility(View.INVISIBLE);

			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

			// Right-aligns the overlay with the view's right edge and aligns it with the view's
			// top, in parent coordinates.
			int xLoc = view.getRight() - options.outWidth;
			int yLoc = view.getTop();

			// The layout params must match the parent's type. For other parent types no margins
			// are set.
			if (layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rllp.setMargins(xLoc, yLoc, 0, 0);
				overlay.setLayoutParams(rllp);
			} else if (layoutParams instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rllp.setMargins(xLoc, yLoc, 0, 0);
				overlay.setLayoutParams(rllp);
			} else if (layoutParams instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rllp.setMargins(xLoc, yLoc, 0, 0);
				overlay.setLayoutParams(rllp);
			}

			((ViewGroup) view.getParent()).addView(overlay);

			Animation anim = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.fade_in);
			anim.setAnimationListener(new ShowOnAnimationEnd(overlay));
			overlay.startAnimation(anim);

			// The tag records the overlay so that removeOverlay can find it.
			view.setTag(overlay);
		}

	}

	/***
	 * Calculates image's sampling ratios
	 * 
	 * @param options
	 *            the image options
	 * @param minSideLength
	 *            the minimum side length
	 * @param maxNumOfPixels
	 *            maximum number of pixels
	 * @return the sampling ratio
	 */
	private static int computeSampleRatio(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int rsltSampleSize = 1;
		double w = options.outWidth;
		double h = options.outHeight;

		// Smallest ratio that keeps the decoded pixel count at or under maxNumOfPixels; -1 means
		// no pixel limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// Largest ratio that keeps both sides at least minSideLength; -1 caps the ratio at 80.
		int upperBound = (minSideLength == -1) ? 80 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When both limits cannot be met, the pixel limit wins.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			rsltSampleSize = 1;
		} else if (minSideLength == -1) {
			rsltSampleSize = lowerBound;
		} else {
			rsltSampleSize = upperBound;
		}

		return rsltSampleSize;
	}

	/***
	 * gets a song's album art
	 * 
	 * @param pathName
	 *            the song's path
	 * @return album art
	 */
	public static Bitmap getAlbumArt(String pathName) {

		Bitmap bm = null;
		// Looks up the song's MediaStore id by its file path.
		Cursor cursor = FlashMemoryApp
				.getInstance()
				.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID },
						MediaStore.Audio.Media.DATA + "=?",
						new String[] { pathName }, null);

		long songID = -1;
		if (cursor != null && cursor.moveToFirst()) {
			songID = Integer.parseInt(cursor.getString(0));
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		long albumId = -1;
		// A path with no MediaStore entry leaves songID at -1, so the error is logged and null is
		// returned.
		if (albumId < 0 && songID < 0) {
			FmLog.printError("Must specify an album or a song id");
		} else {
			try {

				if (albumId < 0) {
					Uri uri = Uri
							.parse("content://media/external/audio/media/"
									+ songID + "/albumart");
					ParcelFileDescriptor pfd = FlashMemoryApp.getInstance()
							.getContentResolver()
							.openFileDescriptor(uri, "r");
					if (pfd != null) {
						FileDescriptor fd = pfd.getFileDescriptor();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// This decode fills only the size fields of options; bm stays null.
						options.inJustDecodeBounds = true;
						Rect rect = new Rect(-1, -1, -1, -1);
						bm = BitmapFactory.decodeFileDescriptor(fd, rect,
								options);
						// Targets about 240x240 pixels. A 1000x1000 image gives ratio 5, rounded
						// to 8, so the result is 125x125.
						options.inSampleSize = calculateSampleSize(options, -1,
								240 * 240);
						options.inJustDecodeBounds = false;
						bm = BitmapFactory.decodeFileDescriptor(fd, rect,
								options);
						try {
							pfd.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
					ParcelFileDescriptor pfd = FlashMemoryApp.getInstance()
							.getContentResolver()
							.openFileDescriptor(uri, "r");
					if (pfd != null) {
						FileDescriptor fd = pfd.getFileDescriptor();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						Rect rect = new Rect(-1, -1, -1, -1);
						bm = BitmapFactory.decodeFileDescriptor(fd, rect,
								options);
						options.inSampleSize = calculateSampleSize(options, -1,
								160 * 160);
						options.inJustDecodeBounds = false;
						bm = BitmapFactory.decodeFileDescriptor(fd, rect,
								options);
						try {
							pfd.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (FileNotFoundException e) {
				return bm;
			} catch (IllegalStateException e) {
				return bm;
			}
		}
		return bm;
	}

	/***
	 * decodes bitmaps for scaling
	 * 
	 * @param pathName
	 *            file path
	 * @param reqWidth
	 *            target width
	 * @param reqHeight
	 *            target height
	 * @param scaleMode
	 *            the scale mode
	 * @return the decoded bitmap
	 */
	private static Bitmap decodeBitmapForScale(String pathName, int reqWidth,
			int reqHeight, ScaleMode scaleMode) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the image dimensions.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inJustDecodeBounds = false;
		// The factor is used as is, without rounding. BitmapFactory treats 0 like 1, so targets
		// larger than the source decode at full size.
		options.inSampleSize = calculateScaleFactor(options.outWidth,
				options.outHeight, reqWidth, reqHeight, scaleMode);
		return BitmapFactory.decodeFile(pathName, options);
	}

	/***
	 * Calculates the destination rectangle
	 * 
	 * @param srcWidth
	 *            the width of the source image
	 * 
	 * @param srcHeight
	 *            the height of the source image
	 * @param dstWidth
	 *            target width
	 * @param dstHeight
	 *            target height
	 * @param mode
	 *            scaling mode
	 * @return the area to draw into
	 * 
	 */
	private static Rect calculateDestRect(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, ScaleMode mode) {
		// Only FIT keeps the source aspect and shrinks one side, anchored at the top left. For
		// 400x200 into 100x100 the result is Rect(0, 0, 100, 50).
		if (mode == ScaleMode.FIT) {
			final float srcAspect = (float) srcWidth / srcHeight;
			final float dstAspect = (float) dstWidth / dstHeight;

			if (srcAspect > dstAspect) {
				return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			} else {
				return new Rect(0, 0, (int) (srcAspect * dstHeight), dstHeight);
			}
		} else {
			return new Rect(0, 0, dstWidth, dstHeight);
		}
	}

	/**
	 * computes a scaling factor for a bitmap
	 * 
	 * @param srcWidth
	 *            the width of the original bitmap
	 * @param srcHeight
	 *            the height of the original image
	 * @param dstWidth
	 *            target width
	 * @param dstHeight
	 *            target height
	 * @param mode
	 *            scale mode see {@link ScaleMode}
	 * @return the computed sample size
	 */
	private static int calculateScaleFactor(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, ScaleMode mode) {
		// FIT divides along the side that limits the fit. CROP and SCALE_CROP divide along the
		// side that stays fully used, so the decoded image still covers the target. For 4000x2000
		// to 100x100, FIT gives 40 and the others give 20.
		if (mode == ScaleMode.FIT) {
			final float srcAspect = (float) srcWidth / srcHeight;
			final float dstAspect = (float) dstWidth / dstHeight;

			if (srcAspect > dstAspect) {
				return srcWidth / dstWidth;
			} else {
				return srcHeight / dstHeight;
			}
		} else {
			final float srcAspect = (float) srcWidth / srcHeight;
			final float dstAspect = (float) dstWidth / dstHeight;

			if (srcAspect > dstAspect) {
				return srcHeight / dstHeight;
			} else {
				return srcWidth / dstWidth;
			}
		}
	}
}
