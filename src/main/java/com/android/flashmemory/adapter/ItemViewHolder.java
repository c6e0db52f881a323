/*
 * Caches an app row's icon, check mark, title and size views.
 */
package com.android.flashmemory.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    ImageView thumb;
    ImageView check;
    TextView title;
    TextView size;
}
