package com.android.flashmemory.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.flashmemory.R;
import com.android.flashmemory.media.ImageItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.SelectionCounter;

/**
 * Toggles one image's selection. icon is the check mark that gets redrawn, and checkIcon is the
 * thumbnail passed to animateAddItem.
 */
class CheckClickListener implements View.OnClickListener {

	private final ImageView icon;
	private final ImageView checkIcon;
    private final ImageItem item;
	final ExpandableImageAdapter outer;

    CheckClickListener(ExpandableImageAdapter outer, ImageItem imageItem, ImageView markIcon, ImageView image) {
    	this.outer = outer;
        item = imageItem;
        icon = markIcon;
        checkIcon = image;
    }

    @Override
    public void onClick(View v) {
        // The branch reads the old state, and the flag is flipped only after the shared counter
        // and the selected-file list are updated.
        if (item.isSelected()) {
            icon.setImageResource(R.drawable.ic_unselected_mask);
            SelectionCounter.count--;
            outer.activity.app.removeReadyItem(item.getPath());
            outer.activity.tabActivity.refreshDeviceList();
        } else {
            icon.setImageResource(R.drawable.ic_check_masked);
            SelectionCounter.count++;
            MediaFile mediaFile = new MediaFile();
            mediaFile.displayName = item.getTitle();
            mediaFile.path = item.getPath();
            mediaFile.artist = item.getType();
            mediaFile.size = Long.valueOf(item.getSize());

            outer.activity.app.addReadyItem(mediaFile);
			ImageView imageView = checkIcon;
			outer.activity.tabActivity.animateAddItem(imageView);
        }
        // syncItemState and the refresh must follow the flip so they see the new state.
        item.selected = !item.selected;

        outer.activity.syncItemState(item);
        outer.notifyDataSetChanged();
    }
}
