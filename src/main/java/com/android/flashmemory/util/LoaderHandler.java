/*
 * Applies finished loads to ImageViews on the thread whose Looper was current when the ImageLoader
 * was built. A what-15 message carries the LoadRequest in obj and the position in arg2. The bitmap
 * is read back from the cache under "url:arg2", and the view changes only if its tag still matches
 * that position.
 */
package com.android.flashmemory.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;

class LoaderHandler extends Handler {

	final ImageLoader loader;

	LoaderHandler(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// bitmap loaded
		case 15:
			LoadRequest request = (LoadRequest) msg.obj;
			if (loader.isTagCurrent(request.imageView, msg.arg2)) {
				if (loader.fadeIn) {
					Drawable placeholderDrawable = null;
					// With no placeholder resource, a ColorDrawable serves as the first layer of
					// the transition.
					if (loader.placeholderRes == 0) {
						placeholderDrawable = new ColorDrawable(
								android.R.color.transparent);
					} else {
						placeholderDrawable = loader.view.getResources()
								.getDrawable(loader.placeholderRes).mutate();
					}
					// The first layer is fully transparent, so the transition fades the bitmap in
					// over 1000 ms. The placeholder is mutated first, so the alpha stays off the
					// resource's other drawables.
					placeholderDrawable.setAlpha(0);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							(Bitmap) loader.getCache().get(
									request.url + ":" + msg.arg2));
					Drawable[] bitmapArray = { placeholderDrawable,
							bitmapDrawable };
					TransitionDrawable transitionDrawable = new TransitionDrawable(
							bitmapArray);
					request.imageView.setImageDrawable(transitionDrawable);
					transitionDrawable.startTransition(1000);
				} else {
					// Without fade-in, the cached bitmap is set at once.
					request.imageView.setImageBitmap((Bitmap) loader.getCache()
							.get(request.url + ":" + msg.arg2));
				}
			}
			break;
		}

	}
}
