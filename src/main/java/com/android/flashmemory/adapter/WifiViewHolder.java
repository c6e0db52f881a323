/*
 * Holds one device row's icon, title, button and clickable row, so WifiListAdapter.getView can
 * rebind a recycled view without new lookups.
 */
package com.android.flashmemory.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class WifiViewHolder {
    public ImageView icon;
    public TextView title;
    public Button button;
    public View row;
	final WifiListAdapter adapter;
	
    WifiViewHolder(WifiListAdapter adapter) {
        this.adapter = adapter;
    }
}
