package com.android.flashmemory.activitys;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.flashmemory.R;
import com.android.flashmemory.media.ImageItem;
import com.android.flashmemory.util.ThumbnailHelper;

/**
 * Gallery adapter over activity.items. Each new row shows its image decoded to at most 480x720,
 * and the shared favorite icon is rebound to the photo the gallery shows.
 */
class PicGalleryAdapter extends BaseAdapter{
	final PicDetailActivity activity;
	
	PicGalleryAdapter(PicDetailActivity activity){
		this.activity = activity;
	}
	
	 @Override
	 public int getCount() {
	    return activity.items.size();
	 }
	
	 /**
	  * Returns null, and getItemId returns 0, so callers must index activity.items directly.
	  */
	 @Override
	 public Object getItem(int position) {
		 return null;
	 }
	
	 @Override
	 public long getItemId(int position) {
		 return 0;
	 }
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 PicViewHolder holder;
		 
		 // Only a freshly inflated view is filled in and bound. A recycled convertView is returned
		 // as it was.
		 if(convertView == null){
			 convertView = activity.inflater.inflate(R.layout.pic_display_item, null);
			 holder = new PicViewHolder(activity);
			 holder.image = (ImageView)convertView.findViewById(R.id.displayImage);
			 convertView.setTag(holder);
			 ImageItem imageItem = (ImageItem)activity.items.get(position);
			 if(imageItem != null){
				 Bitmap bitmap = ThumbnailHelper.decodeSampledBitmap(imageItem.path, 480, 720);
				 holder.image.setImageBitmap(bitmap);
				 if(((ImageItem)activity.items.get(activity.gallery.getSelectedItemPosition())).isSelected())
					 activity.photoView.setImageResource(R.drawable.favorite_check);
				 else
					 activity.photoView.setImageResource(R.drawable.favorite_uncheck);
			 }
			 // The star and its listener follow the photo the gallery shows.
			 activity.photoView.setOnClickListener(new FavoriteClickListener(this, imageItem));
		 } else{
			 holder = (PicViewHolder)convertView.getTag();
		 }
	     return convertView;
	}
}
