/*
 * A BitmapFetcher for ExpandableImageAdapter that decodes the file at a path through
 * ThumbnailHelper, aiming at a square of the size given at construction.
 */
package com.android.flashmemory.adapter;

import android.graphics.Bitmap;

import com.android.flashmemory.util.BitmapFetcher;
import com.android.flashmemory.util.ThumbnailHelper;

/**
 * Decodes one of the small multi-image group previews at size × size pixels.
 */
class ImageChildThumbLoader implements BitmapFetcher {

    /**
     * Used as both target width and height.
     */
    private final int size;
	final ExpandableImageAdapter adapter;

    ImageChildThumbLoader(ExpandableImageAdapter adapter, int size) {
        this.adapter = adapter;
        this.size = size;
    }

    @Override
    public Bitmap fetch(String path) {
        return ThumbnailHelper.decodeSampledBitmap(path, size, size);
    }

}
