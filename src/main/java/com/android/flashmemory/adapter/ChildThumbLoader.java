/*
 * Supplies bitmaps for the 20dp preview thumbnails of a collapsed group header that has more than
 * one item, loading each path's video thumbnail.
 */
package com.android.flashmemory.adapter;

import android.graphics.Bitmap;

import com.android.flashmemory.util.BitmapFetcher;
import com.android.flashmemory.util.ThumbnailHelper;

class ChildThumbLoader implements BitmapFetcher {
    final GroupedFileAdapter adapter;

    ChildThumbLoader(GroupedFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Bitmap fetch(String path) {
        return ThumbnailHelper.getVideoThumbnail(path);
    }
}
