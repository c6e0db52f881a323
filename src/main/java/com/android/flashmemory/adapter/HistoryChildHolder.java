/*
 * Caches the four views of one history child row, so getChildView can rebind a recycled row
 * without further lookups.
 */
package com.android.flashmemory.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class HistoryChildHolder {

    public ImageView icon;
    public TextView typeText;
    public TextView nameText;
    public TextView timeText;
    
    final HistoryAdapter adapter;

    HistoryChildHolder(HistoryAdapter adapter) {
        this.adapter = adapter;
    }
}
