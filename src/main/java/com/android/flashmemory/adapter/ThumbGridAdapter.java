/*
 * Grid adapter for the items of an ImageBrowserActivity. Each cell shows a background chosen from
 * the item, its name and its MIME type, plus two check images whose visibility depends on the
 * item's state. The count and the items are read from the activity on each call, and views are
 * recycled through a ThumbViewHolder.
 */
package com.android.flashmemory.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.R;
import com.android.flashmemory.activitys.ImageBrowserActivity;
import com.android.flashmemory.media.FileItem;
import com.android.flashmemory.views.AnimImageView;

public class ThumbGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ImageBrowserActivity activity;

    public ThumbGridAdapter(ImageBrowserActivity host) {
        activity = host;
        inflater = (LayoutInflater) activity.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return activity.getImageCount();
    }

    @Override
    public Object getItem(int position) {
        // Always null; cells read their item from the activity by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ThumbViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.image_browser_list_item, null);
            holder = new ThumbViewHolder();
            holder.thumb = (ImageView) view.findViewById(R.id.text_over);
            holder.title = (TextView) view.findViewById(R.id.text_sub);
            holder.size = (TextView) view.findViewById(R.id.textview);
            holder.checkAnim = (AnimImageView) view.findViewById(R.id.outer_ring);
            holder.check = (ImageView) view.findViewById(R.id.inner_ring);
            view.setTag(holder);
        } else {
            holder = (ThumbViewHolder) view.getTag();
        }
        FileItem item = activity.getImageItem(position);
        if (item != null) {
            // Priority 0 shows the locked_hidden background with both check images hidden.
            if (item.priority == 0) {
                holder.thumb.setBackgroundResource(R.drawable.locked_hidden);
                holder.check.setVisibility(View.INVISIBLE);
                holder.checkAnim.setVisibility(View.INVISIBLE);
            } else {
                // Otherwise the activity chooses the background from the name. The inner check is
                // always shown and the animated ring only when the item is hidden, so the VISIBLE
                // set just before is overridden for items that are not hidden.
                holder.thumb.setBackgroundResource(activity.getBackgroundRes(item.getName()));
                holder.checkAnim.setVisibility(View.VISIBLE);
                holder.check.setVisibility(View.VISIBLE);
                if (item.hidden) {
                    holder.checkAnim.setVisibility(View.VISIBLE);
                } else {
                    holder.checkAnim.setVisibility(View.INVISIBLE);
                }
            }
            holder.title.setText(item.getName());
            // The view held as size shows the MIME type.
            holder.size.setText(item.getMimeType());
        }
        return view;
    }
}
