/*
 * Adapter for the app's ready list of MediaFile records, showing a thumbnail, name, formatted size
 * and delete button on each row. It holds the list reference returned by the app rather than its
 * own copy, so removals and clear act on that list object. Deleting a row broadcasts the removed
 * path before dropping the record, and reload re-reads the list, redraws and runs the callback.
 */
package com.android.flashmemory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.callback.SimpleCallback;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.DefaultThumbnailSource;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists MediaFile records held in the list that getReadySendList returns. An empty ArrayList is
 * used when that list is null.
 */
@SuppressLint("NewApi")
public class RecordListAdapter extends ArrayAdapter {
    private ImageLoader iconLoader;
    private LayoutInflater inflater;
    private SimpleCallback callback;
    private Context context;
    private int layoutRes;
    private int thumbSize;
    private int thumbPadding;
    private List items;

    public RecordListAdapter(Context context, ImageLoader iconLoader, int resource, SimpleCallback callback) {
        super(context, resource);

        this.context = context;
        this.layoutRes = resource;
        inflater = LayoutInflater.from(context);
        this.iconLoader = iconLoader;
        this.callback = callback;

        List readyList = FlashMemoryApp.getInstance().getReadySendList();
        if (readyList != null) {
            items = readyList;
        } else {
            items = new ArrayList<MediaFile>();
        }
        // A 60dp thumbnail edge and a 5dp margin, converted to pixels once for all rows.
        thumbSize = DensityHelper.getInstance(context).dpToPx(60.0F);
        thumbPadding = DensityHelper.getInstance(context).dpToPx(5.0F);
    }

    /**
     * Replaces any existing album_cover view in the row with a fresh ImageView, so a recycled row
     * never keeps its old image view. Assumes the row's root is a RelativeLayout.
     */
    private ImageView createThumb(View row) {
        ImageView thumb = (ImageView) row.findViewById(R.id.album_cover);
        if (thumb != null) {
            ((RelativeLayout) row).removeView(thumb);
        }
        thumb = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
        params.setMargins(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
        params.alignWithParent = true;
        thumb.setLayoutParams(params);
        thumb.setId(R.id.album_cover);
        ((RelativeLayout) row).addView(thumb);
        return thumb;
    }

    /**
     * Returns null for positions at or past the end.
     */
    public MediaFile getItemAt(int position) {
        if (position >= getCount()) {
            return null;
        }
        return (MediaFile) items.get(position);
    }

    public List getItems() {
        return items;
    }

    /**
     * Removes by equality first, then falls back to the first record with the same path. Null
     * files and null paths are ignored, and a file matched by neither test leaves the list
     * unchanged.
     */
    public void removeRecord(MediaFile file) {
        int position;
        if (file == null || file.getPath() == null) {
            return;
        }
        position = items.indexOf(file);
        if (position > -1) {
            deleteAt(position);
            return;
        }
        int index = 0;
        while (true) {
            if (index >= items.size()) {
                // Nothing matched: position is still -1 from indexOf, which skips the delete
                // below.
                index = position;
                break;
            } else if (file.getPath().equals(((MediaFile) items.get(index)).getPath())) {
                break;
            } else {
                index++;
            }
        }
        if (index != -1) {
            deleteAt(index);
        }
    }

    /**
     * A null list clears the current list in place instead of replacing it.
     */
    public void setItems(List fileList) {
        if (fileList != null) {
            items = fileList;
        } else {
            items.clear();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Called by DeleteClickListener after a removal; picks up the app's current list and then runs
     * the callback.
     */
    public void reload() {
        setItems(FlashMemoryApp.getInstance().getReadySendList());
        notifyDataSetChanged();
        callback.onComplete();
    }

    /**
     * Indices past the end are clamped to the last record, so 5 with 3 records deletes index 2. A
     * negative index, including the -1 an empty list produces, does nothing.
     */
    public void deleteAt(int index) {
        if (index >= getCount()) {
            index = getCount() - 1;
        }
        if (index >= 0) {
            MediaFile item = (MediaFile) items.get(index);
            // The broadcast carries the path and the artist field as the stype extra, and it is
            // sent before the record leaves the list.
            Intent intent = new Intent("com.android.flashmemory.intent.ACTION_DELETE_SELE_FILE");
            intent.putExtra("filepath", item.getPath());
            intent.putExtra("stype", item.getArtist());
            context.sendBroadcast(intent);
            items.remove(item);
        }
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View contentView, ViewGroup parent) {
        ItemHolder holder;
        if (contentView != null) {
            holder = (ItemHolder) contentView.getTag();
        } else {
            contentView = inflater.inflate(layoutRes, parent, false);
            holder = new ItemHolder(this);
            holder.titleText = (TextView) contentView.findViewById(R.id.text_sub);
            holder.dateText = (TextView) contentView.findViewById(R.id.textview);
            holder.deleteButton = (Button) contentView.findViewById(R.id.image_same_sub);
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this));
            contentView.setTag(holder);
        }
        MediaFile record = getItemAt(index);
        // A new thumbnail view is built on every bind.
        ImageView thumb = createThumb(contentView);

        iconLoader.displayImage(record.path, thumb, index, new DefaultThumbnailSource());
        // DeleteClickListener reads this tag to find the record to remove.
        holder.deleteButton.setTag(record);
        holder.titleText.setText(record.getDisplayName());
        holder.dateText.setText(StringUtils.formatSize(record.getSize()));
        return contentView;
    }
}
