/*
 * View cache for one record row, holding its title and date texts and a delete button, tied to its
 * owning adapter.
 */
package com.android.flashmemory.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * this is used in RecordListAdapter.java
 */
class ItemHolder {
    public TextView titleText;
    public TextView dateText;
    public Button deleteButton;
    final RecordListAdapter adapter;

    ItemHolder(RecordListAdapter adapter) {
        this.adapter = adapter;
    }
}
