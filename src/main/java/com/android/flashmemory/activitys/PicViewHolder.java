/*
 * Holds one gallery row's ImageView; PicGalleryAdapter keeps it as that row view's tag.
 */
package com.android.flashmemory.activitys;

import android.widget.ImageView;

class PicViewHolder{
	final PicDetailActivity activity;
 	ImageView image;
 	
 	PicViewHolder(PicDetailActivity activity){
 		this.activity = activity;
 	}
}
