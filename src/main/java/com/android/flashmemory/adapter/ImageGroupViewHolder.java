/*
 * Plain holder for one group header's title, count, child container and arrow; its fields start
 * null until set.
 */
package com.android.flashmemory.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the header views so a recycled group view skips the findViewById lookups.
 */
class ImageGroupViewHolder {
    TextView title;
    TextView count;
    LinearLayout childContainer;
    ImageView arrow;
	final ExpandableImageAdapter adapter;
	
    ImageGroupViewHolder(ExpandableImageAdapter adapter) {
        this.adapter = adapter;
    }
}
