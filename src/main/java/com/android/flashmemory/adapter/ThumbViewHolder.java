/*
 * Caches a grid cell's thumbnail, inner and animated check images, title and second text line.
 */
package com.android.flashmemory.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.views.AnimImageView;

class ThumbViewHolder {
    ImageView check;
    TextView title;
    TextView size;
    AnimImageView checkAnim;
    ImageView thumb;
}
