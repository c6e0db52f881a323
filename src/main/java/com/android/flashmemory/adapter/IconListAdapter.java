/*
 * Shows each drawable in IconLoader.iconResIds as one image row; a row's id is its resource id.
 */
package com.android.flashmemory.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.flashmemory.R;
import com.android.flashmemory.util.IconLoader;

public class IconListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public IconListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return IconLoader.iconResIds.size();
    }

    @Override
    public Object getItem(int position) {
        return IconLoader.iconResIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The cast requires the list to hold Integer resource ids; getView turns this long back
        // into an int for setImageResource.
        return (Integer) IconLoader.iconResIds.get(position);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // The row is inflated against the parent without being attached, so the parent's layout
        // params apply; recycled rows only get a new image.
        if (contentView == null) {
            contentView = this.inflater.inflate(R.layout.popupwindow_lock_type_item, parent, false);
        }
        ((ImageView) contentView.findViewById(R.id.ledgetoflock_lv)).setImageResource(Long.valueOf(getItemId(position))
                .intValue());
        return contentView;
    }
}
