/*
 * Plain holder for one transfer-list row's image, text and progress views plus the owning
 * TransListAdapter; it has no behaviour of its own.
 */
package com.android.flashmemory.activitys;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View holder for efficient ListView recycling.
 */
class FileViewHolder {
    final TransListAdapter owner;
    ImageView iconView;
    TextView nameView;
    TextView sizeView;
    TextView dateView;
    ProgressBar progressBar;
    TextView percentView;
    TextView statusView;

    FileViewHolder(TransListAdapter owner) {
        this.owner = owner;
    }
}
