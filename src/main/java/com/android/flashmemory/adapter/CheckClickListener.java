/*
 * Handles a tap on one thumbnail's check overlay by flipping that image's selection. Deselecting
 * redraws the empty mark, decrements the shared SelectionCounter.count, drops the path from the
 * app's ready items and refreshes the device list. Selecting redraws the check, increments the
 * counter, registers a MediaFile built from the item and animates the thumbnail. Only after that
 * does the item's flag flip. The page is then synced and the adapter redraws, so the group counts
 * follow.
 */
package com.android.flashmemory.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.flashmemory.R;
import com.android.flashmemory.media.ImageItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.SelectionCounter;

/**
 * Toggles one image's selection. markIcon is the check mark that gets redrawn, and thumbImage is
 * the thumbnail passed to animateAddItem.
 */
class CheckClickListener implements View.OnClickListener {

	private final ImageView markIcon;
	private final ImageView thumbImage;
    private final ImageItem item;
	final ExpandableImageAdapter adapter;

    CheckClickListener(ExpandableImageAdapter adapter, ImageItem imageItem, ImageView markIcon, ImageView thumbImage) {
    	this.adapter = adapter;
        item = imageItem;
        this.markIcon = markIcon;
        this.thumbImage = thumbImage;
    }

    @Override
    public void onClick(View v) {
        if (item.isSelected()) {
            markIcon.setImageResource(R.drawable.ic_unselected_mask);
            SelectionCounter.count--;
            adapter.activity.app.removeReadyItem(item.getPath());
            adapter.activity.tabActivity.refreshDeviceList();
        } else {
            markIcon.setImageResource(R.drawable.ic_check_masked);
            SelectionCounter.count++;
            MediaFile mediaFile = new MediaFile();
            mediaFile.displayName = item.getTitle();
            mediaFile.path = item.getPath();
            mediaFile.artist = item.getType();
            mediaFile.size = Long.valueOf(item.getSize());

            adapter.activity.app.addReadyItem(mediaFile);
			adapter.activity.tabActivity.animateAddItem(thumbImage);
        }
        // Flipped after the branch, because the branch had to read the state from before the tap.
        item.selected = !item.selected;

        adapter.activity.syncItemState(item);
        adapter.notifyDataSetChanged();
    }
}
