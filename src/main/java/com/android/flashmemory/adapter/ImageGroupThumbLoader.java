/*
 * Same decoding as the child loader: fetch samples the image at path through ThumbnailHelper
 * toward a size by size square.
 */
package com.android.flashmemory.adapter;

import android.graphics.Bitmap;

import com.android.flashmemory.util.BitmapFetcher;
import com.android.flashmemory.util.ThumbnailHelper;

/**
 * Decodes a single-image group preview sampled to size × size pixels.
 */
class ImageGroupThumbLoader implements BitmapFetcher {

    /**
     * Fixed at construction, width and height alike.
     */
    private final int size;
	final ExpandableImageAdapter adapter;

    ImageGroupThumbLoader(ExpandableImageAdapter adapter, int size) {
        this.adapter = adapter;
        this.size = size;
    }

    @Override
    public Bitmap fetch(String path) {
        return ThumbnailHelper.decodeSampledBitmap(path, size, size);
    }

}
