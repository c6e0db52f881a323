/*
 * One display request: the target ImageView, the url, and the fetcher that loads it.
 */
package com.android.flashmemory.util;

import android.widget.ImageView;

class LoadRequest {

	final ImageLoader loader;

	ImageView imageView;

	String url;

	BitmapFetcher fetcher;

	LoadRequest(ImageLoader loader) {
		this.loader = loader;
	}
}
