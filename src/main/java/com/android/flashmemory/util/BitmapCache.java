/*
 * An LRU bitmap cache that measures each entry with getByteCount, so maxSize is a budget in bytes
 * rather than an entry count.
 */
package com.android.flashmemory.util;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {

	final ImageLoader loader;

	BitmapCache(ImageLoader loader, int maxSize) {
		super(maxSize);
		this.loader = loader;
	}

	protected int sizeOfBitmap(String key, Bitmap value) {
		return value.getByteCount();
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}

}
