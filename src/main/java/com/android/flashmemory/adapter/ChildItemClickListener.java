/*
 * Toggles the selection of one item in a child row of GroupedFileAdapter when its thumbnail is
 * tapped. Selecting raises the shared SelectionCounter, adds a MediaFile copy to the app's ready
 * list and animates the tapped view. Deselecting lowers the count, removes the path from the ready
 * list and refreshes the device list. The check icon is then swapped and the adapter redraws.
 */
package com.android.flashmemory.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.flashmemory.R;
import com.android.flashmemory.media.AudioItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.SelectionCounter;

import java.util.List;

class ChildItemClickListener implements View.OnClickListener {
    final GroupedFileAdapter adapter;
    ImageView check;
    int position;
    List<AudioItem> items;

    ChildItemClickListener(GroupedFileAdapter adapter, int position, List<AudioItem> items, ImageView check) {
        this.adapter = adapter;
        this.position = -1;
        this.position = position;
        this.items = items;
        this.check = check;
    }

    @Override
    public void onClick(View view) {
        // position indexes this row's list of one to three items, not the whole group.
        AudioItem item = items.get(position);
        if (item.isSelected()) {
            --SelectionCounter.count;
            adapter.host.app.removeReadyItem(item.getPath());
            adapter.host.mainTab.refreshDeviceList();
        } else {
            SelectionCounter.count++;
            MediaFile record = new MediaFile();
            record.displayName = item.getDisplayName();
            record.path = item.getPath();
            record.artist = item.getArtist();
            record.size = item.getSize();
            record.extension = item.extension;
            adapter.host.app.addReadyItem(record);
            adapter.host.mainTab.animateAddItem((ImageView) view);
        }
        // The flag flips only after the ready list is updated, so the branch above acted on the
        // state from before the tap.
        item.checked = !item.checked;
        if (item.isSelected()) {
            check.setImageResource(R.drawable.icon_check);
        } else {
            check.setImageResource(R.drawable.icon_uncheck);
        }
        adapter.notifyDataSetChanged();
        adapter.refresh();
    }
}
