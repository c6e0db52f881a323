/*
 * Toggles whether the photo the gallery shows is picked for sending. The branch tests the old
 * state: a picked photo lowers SelectionCounter.count and leaves the app's ready list by path,
 * while an unpicked one raises the count and joins the list as a MediaFile. The flag is flipped
 * only afterwards, and then the star icon, the image tab, the shake sensor's lists and the counter
 * are refreshed from it.
 */
package com.android.flashmemory.activitys;

import android.view.View;

import com.android.flashmemory.R;
import com.android.flashmemory.media.ImageItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.SelectionCounter;

class FavoriteClickListener implements View.OnClickListener{
	final PicGalleryAdapter adapter;
	private ImageItem item;

	FavoriteClickListener(PicGalleryAdapter adapter, ImageItem item){
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// The star acts on the photo the gallery shows, whichever row was bound last.
		item = (ImageItem) adapter.activity.items.get(adapter.activity.gallery.getSelectedItemPosition());
		if(item.isSelected()){
			SelectionCounter.count -= 1;
			adapter.activity.app.removeReadyItem(item.getPath());
		} else{
			SelectionCounter.count += 1;
			// The item's type is carried in the artist field and its size is boxed as a Long.
			MediaFile file = new MediaFile();
			file.displayName = item.getTitle();
			file.path = item.getPath();
			file.artist = item.getType();
			file.size = Long.valueOf(item.getSize());
			adapter.activity.app.addReadyItem(file);
		}
		item.selected = !item.selected;
		if(item.isSelected())
			 adapter.activity.photoView.setImageResource(R.drawable.favorite_check);
		else
			 adapter.activity.photoView.setImageResource(R.drawable.favorite_uncheck);
		adapter.activity.fragment.syncItemState(item);
		adapter.activity.app.getShakeSensor().refreshAdapter();
		adapter.activity.app.getShakeSensor().tabActivity.refreshDeviceList();
		adapter.activity.updateCounter();
	}
}
