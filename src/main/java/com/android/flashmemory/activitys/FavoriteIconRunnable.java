/*
 * Sets the favorite star to its checked or unchecked image from whether the item at the gallery's
 * selected position is picked, reading that position when run, not when created.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.R;
import com.android.flashmemory.media.ImageItem;

class FavoriteIconRunnable implements Runnable{
	final PicDetailReadyListener owner;

	FavoriteIconRunnable(PicDetailReadyListener owner){
		this.owner = owner;
	}
	
	@Override
    public void run() {
		if(((ImageItem)owner.activity.items.get(owner.activity.gallery.getSelectedItemPosition())).isSelected())
			owner.activity.photoView.setImageResource(R.drawable.favorite_check);
		else
			owner.activity.photoView.setImageResource(R.drawable.favorite_uncheck);
	}
}
