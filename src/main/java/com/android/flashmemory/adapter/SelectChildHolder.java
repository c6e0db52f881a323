/*
 * Caches the views of one audio row, its selection mark, thumbnail and name, size and time texts,
 * reused by getChildView through the row's tag.
 */
package com.android.flashmemory.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.views.AnimImageView;

class SelectChildHolder {

    AnimImageView selectedMark;

    TextView nameText;
    TextView sizeText;
    TextView timeText;
    public ImageView thumbnail;
    final SelectAdapter adapter;
    
    SelectChildHolder(SelectAdapter adapter) {
        this.adapter = adapter;
    }

}
