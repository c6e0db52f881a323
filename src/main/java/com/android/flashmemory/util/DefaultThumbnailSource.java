/*
 * Builds a thumbnail bitmap for a file path by branching on the type string FileUtils.getFileType
 * returns: "apk", "image", "video", "audio" or anything else. Images are decoded and
 * center-cropped, and videos are reduced to a square frame. Package icons and album art fall back
 * to the generic icon drawable for the type.
 */
package com.android.flashmemory.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.android.flashmemory.FlashMemoryApp;

/**
 * Default thumbnail fetcher, builds a thumbnail depending on the file type.
 */
public class DefaultThumbnailSource implements BitmapFetcher {

	@Override
	public Bitmap fetch(String path) {
		Bitmap bitmap = null;
		String fileType = FileUtils.getFileType(path);
		// Target side in pixels for image and video thumbnails; icons and album art keep their own
		// size.
		final int size = 120;

		if (fileType.equals("apk")) {
			Resources res = FlashMemoryApp.getInstance().getResources();

			Drawable appicon = null;

			appicon = AppUtils.loadUninstalledIcon(path, res);
			// When no icon can be read from the package file, the generic type icon is drawn
			// instead.
			if (null == appicon) {
				appicon = FlashMemoryApp.getInstance().getResources()
						.getDrawable(FileUtils.getTypeIconId(fileType));
			}

			bitmap = ThumbnailHelper.drawableToBitmap(appicon);
		} else if (fileType.equals("image")) {

			bitmap = ThumbnailHelper.decodeScaledBitmap(path, size, size,
					ScaleMode.CROP);

		} else if (fileType.equals("video")) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Video.Thumbnails.MINI_KIND);

			// OPTIONS_RECYCLE_INPUT recycles the frame from the previous call once the square copy
			// is extracted.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		} else if (fileType.equals("audio")) {
			bitmap = ThumbnailHelper.getAlbumArt(path);
			if (null == bitmap) {
				bitmap = ThumbnailHelper.drawableToBitmap(FlashMemoryApp
						.getInstance().getResources()
						.getDrawable(FileUtils.getTypeIconId(fileType)));
			}
		}

		else {
			bitmap = ThumbnailHelper.drawableToBitmap(FlashMemoryApp
					.getInstance().getResources()
					.getDrawable(FileUtils.getTypeIconId(fileType)));
		}

		return bitmap;
	}

}
