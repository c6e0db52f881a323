/*
 * Caches the title and arrow views of a history group row, kept as the row's tag by getGroupView.
 */
package com.android.flashmemory.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class HistoryGroupHolder {

    public TextView titleText;
    public ImageView arrow;
    
    final HistoryAdapter adapter;
    HistoryGroupHolder(HistoryAdapter adapter) {
        this.adapter = adapter;
    }
}
