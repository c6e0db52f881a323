/*
 * Supplies the bitmap for each item thumbnail in a child row of the grouped list, loaded as the
 * path's video thumbnail.
 */
package com.android.flashmemory.adapter;

import android.graphics.Bitmap;

import com.android.flashmemory.util.BitmapFetcher;
import com.android.flashmemory.util.ThumbnailHelper;

class ItemThumbLoader implements BitmapFetcher {
    final GroupedFileAdapter adapter;

    ItemThumbLoader(GroupedFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Bitmap fetch(String path) {
        return ThumbnailHelper.getVideoThumbnail(path);
    }
}
