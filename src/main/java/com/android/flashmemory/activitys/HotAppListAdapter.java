/*
 * Supplies the hot-app list rows from HotAppActivity's appList, inflating a fresh hotapp_list_item
 * for every position without reusing convertView. Each row is a tenth of the screen height when
 * the screen width exceeds 720 pixels, otherwise a ninth. A row shows the name, icon and rating,
 * plus either a visit button or the download button and progress bar.
 */
package com.android.flashmemory.activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.R;
import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.views.TextProgressBar;

class HotAppListAdapter extends BaseAdapter {
	
	final HotAppActivity activity;

	private LayoutInflater inflater;
	
	public HotAppListAdapter(HotAppActivity activity, Context context) {
		this.activity = activity;
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count comes from the activity's download count, not from appList's size, so the
		// two must agree for getView's index lookup to stay in range.
		return activity.getDownloadCount();
	}

	/**
	 * Returns null for every position; rows are built from appList directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int itemIndex, View convertView, ViewGroup parent) {
		View view = null;
		// A null or empty appList makes getView return null.
		if (activity.appList != null && activity.appList.size() > 0) {
                view = inflater.inflate(R.layout.hotapp_list_item, null);
                
                int itemHeight = 0;
                if(DensityHelper.getInstance(activity).getScreenWidth() > 720) {
                	itemHeight = DensityHelper.getInstance(activity).getScreenHeight() / 10;
                } else {
                	itemHeight = DensityHelper.getInstance(activity).getScreenHeight() / 9;
                }
                
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

			AppInfo aInfo = activity.appList.get(itemIndex);
			FmLog.info("itemIndex:" + itemIndex + ", DownloadState=" + aInfo.getType());
			
			Button button = (Button)view.findViewById(R.id.installItemBtn);
			TextProgressBar progressbar = (TextProgressBar)view.findViewById(R.id.hotAppDownloadBar);
			TextView titleView = (TextView) view.findViewById(R.id.hotapp_item_name);  
			titleView.setText(aInfo.getLabel());
			ImageView imageView = (ImageView) view.findViewById(R.id.hotapp_entry_icon);
			imageView.setImageDrawable(aInfo.getIcon());
			
			activity.setRatingImages(view, aInfo.getRank());
			
			// Rows with status WEB act as links: the activity handles the button click and the
			// progress bar is hidden.
			if (aInfo.getStatus().equals("WEB")) {
				progressbar.setVisibility(View.GONE);
				button.setText(activity.getResources().getString(R.string.hotapp_visit));
				button.setOnClickListener(activity);
				
			} else {
				activity.updateButtonState(aInfo, button, progressbar, 0);
				
				TextView descView = (TextView) view.findViewById(R.id.hotapp_item_desc);
				// Bytes divided by 1048576 give megabytes; for example, 5242880 bytes shows as
				// 5.0M.
				float size = aInfo.getSize() / (1024 * 1024);
				descView.setText(String.valueOf(size) + "M");
			}
			// The tag carries the row index so a click handler can map the button back to its row.
			button.setTag(itemIndex);
		}
		
		return view;
	}

}
