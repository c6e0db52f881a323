/*
 * Runs a request that was deferred during a fling. If its position is still visible, it fetches
 * the bitmap, caches it under "url:arg2" and sends the saved message at the front of the handler
 * queue. Otherwise the request is dropped.
 */
package com.android.flashmemory.util;

import android.graphics.Bitmap;
import android.os.Message;

class CachedDisplayTask implements Runnable {

	final ImageLoader loader;

	private final Message message;

	private final LoadRequest request;

	CachedDisplayTask(ImageLoader loader, Message message, LoadRequest request) {
		this.loader = loader;
		this.message = message;
		this.request = request;
	}

	@Override
	public void run() {
		if (loader.isPositionVisible(message.arg2)) {
			Bitmap tempBitmap = request.fetcher.fetch(request.url);
			if (tempBitmap != null) {
				loader.getCache().put(request.url + ":" + message.arg2, tempBitmap);
				loader.handler.sendMessageAtFrontOfQueue(message);
			}
		}
	}
}
