/*
 * Caches a group header's title, item count text, thumbnail container and toggle icon.
 */
package com.android.flashmemory.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {
    FrameLayout container;
    ImageView toggle;
    TextView title;
    TextView count;
}
