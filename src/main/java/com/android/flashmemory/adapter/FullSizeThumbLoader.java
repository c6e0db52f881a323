/*
 * Decodes a child-row thumbnail from its file path through ThumbnailHelper.decodeSampledBitmap,
 * asking for 360 by 360 pixels.
 */
package com.android.flashmemory.adapter;

import android.graphics.Bitmap;

import com.android.flashmemory.util.BitmapFetcher;
import com.android.flashmemory.util.ThumbnailHelper;

class FullSizeThumbLoader implements BitmapFetcher {

	final ExpandableImageAdapter adapter;

    FullSizeThumbLoader(ExpandableImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Bitmap fetch(String path) {
        return ThumbnailHelper.decodeSampledBitmap(path, 360, 360);
    }

}
