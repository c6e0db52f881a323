/*
 * Caches a group row's title and check icon, built per group row and per header bind.
 */
package com.android.flashmemory.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SelectGroupHolder {

    TextView titleText;
    ImageView checkIcon;
    final SelectAdapter adapter;
    
    SelectGroupHolder(SelectAdapter adapter) {
        this.adapter = adapter;
    }
}
