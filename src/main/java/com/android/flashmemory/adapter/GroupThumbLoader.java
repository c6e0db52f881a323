/*
 * Supplies the bitmap for the single 35dp thumbnail of a collapsed group header that holds exactly
 * one item, using that path's video thumbnail.
 */
package com.android.flashmemory.adapter;

import android.graphics.Bitmap;

import com.android.flashmemory.util.BitmapFetcher;
import com.android.flashmemory.util.ThumbnailHelper;

class GroupThumbLoader implements BitmapFetcher {
    final GroupedFileAdapter adapter;

    GroupThumbLoader(GroupedFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Bitmap fetch(String path) {
        return ThumbnailHelper.getVideoThumbnail(path);
    }
}
