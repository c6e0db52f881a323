/*
 * Lists the apps supplied by an AppListFragment, one row per app showing its icon, label,
 * formatted size and a check mark when it is selected. Both the count and each row's data are read
 * from the fragment on every call, so the fragment owns the data and the selection state. Rows are
 * recycled through an ItemViewHolder kept in the view's tag.
 */
package com.android.flashmemory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.R;
import com.android.flashmemory.activitys.AppListFragment;
import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.util.StringUtils;

public class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private AppListFragment fragment;

    public FileListAdapter(AppListFragment host) {
        fragment = host;
        inflater = (LayoutInflater) fragment.app
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fragment.getAppCount();
    }

    @Override
    public Object getItem(int position) {
        // Always null; rows take their data straight from the fragment by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new row is inflated and its views are cached once; later binds reuse the holder from
        // the tag.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.filelist_view_item, null);
            holder = new ItemViewHolder();
            holder.thumb = (ImageView) contentView.findViewById(R.id.image_file_thumb);
            holder.check = (ImageView) contentView.findViewById(R.id.image_file_sel);
            holder.title = (TextView) contentView.findViewById(R.id.text_view_title);
            holder.size = (TextView) contentView.findViewById(R.id.text_view_size);
            contentView.setTag(holder);
        } else {
            holder = (ItemViewHolder) contentView.getTag();
        }
        AppInfo app = fragment.getAppItem(position);
        // A null app leaves the recycled row showing whatever it last displayed.
        if (app != null) {
            holder.thumb.setImageDrawable(app.getIcon());
            holder.title.setText(app.getLabel());
            holder.size.setText(StringUtils.formatSize(app.getSize()));
            if (app.isSelected()) {
                holder.check.setVisibility(View.VISIBLE);
                holder.check.setImageResource(R.drawable.icon_check);
            } else {
                // INVISIBLE keeps the check mark's space in the layout.
                holder.check.setVisibility(View.INVISIBLE);
            }
        }
        return contentView;
    }
}
