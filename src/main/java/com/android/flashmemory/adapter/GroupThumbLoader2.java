package com.android.flashmemory.adapter;

import android.graphics.Bitmap;

import com.android.flashmemory.util.BitmapFetcher;
import com.android.flashmemory.util.ThumbnailHelper;

/**
 * Decodes a single-image group preview sampled to size × size pixels.
 */
class GroupThumbLoader2 implements BitmapFetcher {

    private final int size;
	final ExpandableImageAdapter outer;

    GroupThumbLoader2(ExpandableImageAdapter outer, int size) {
        this.outer = outer;
        this.size = size;
    }

    @Override
    public Bitmap fetch(String path) {
        return ThumbnailHelper.decodeSampledBitmap(path, size, size);
    }

}
