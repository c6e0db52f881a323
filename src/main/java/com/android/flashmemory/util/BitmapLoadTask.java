/*
 * Background job that fetches one bitmap, caches it under "url:position", then posts a what-15
 * message to the loader's handler so the ImageView is changed on the handler's thread.
 */
package com.android.flashmemory.util;

import android.graphics.Bitmap;
import android.os.Message;

class BitmapLoadTask implements Runnable {

	final ImageLoader loader;

	private final LoadRequest request;

	private final int position;

	BitmapLoadTask(ImageLoader loader, LoadRequest request, int position) {
		this.loader = loader;
		this.request = request;
		this.position = position;
	}

	@Override
	public void run() {
		// A null fetch result posts nothing, so the placeholder stays.
		Bitmap tempBitmap = request.fetcher.fetch(request.url);
		if (tempBitmap != null) {
			loader.getCache().put(request.url + ":" + position, tempBitmap);
			Message msg = loader.handler.obtainMessage();
			msg.arg2 = position;
			msg.obj = request;
			// 15: bitmap loaded
			msg.what = 15;
			loader.handler.sendMessage(msg);
		}
	}

}
