/*
 * Turns a url into a bitmap for a load task; a null result shows nothing.
 */
package com.android.flashmemory.util;

import android.graphics.Bitmap;

public interface BitmapFetcher {
	public Bitmap fetch(String url);
}
