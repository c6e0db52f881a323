/*
 * Toggles an installed app in or out of the send selection when its list item is tapped. Selecting
 * builds a MediaFile from the AppInfo, adds it to the app's ready items and animates it into the
 * main tab. Deselecting removes it by source path and refreshes the device list.
 */
package com.android.flashmemory.activitys;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.flashmemory.R;
import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.SelectionCounter;
import com.android.flashmemory.util.ThumbnailHelper;

import java.io.File;

class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final AppListFragment fragment;
	
	ItemClickListener(AppListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        AppInfo appInfo = fragment.getAppItem(pos);
        final ImageView checker = (ImageView) view.findViewById(R.id.thumb_checker);
        if (appInfo.isSelected()) {
        	checker.setImageResource(R.drawable.project_selector);
        	fragment.app.removeReadyItem(appInfo.getSourceDir());
        	fragment.mainTab.refreshDeviceList();
        } else {
        	checker.setImageResource(R.drawable.selected);
        	SelectionCounter.count++;
        	MediaFile selected = new MediaFile();
        	selected.displayName = appInfo.getLabel();
        	selected.path = appInfo.getSourceDir();
        	selected.preview = ThumbnailHelper.drawableToBitmap(appInfo.getIcon());
        	// The package name and status are carried in the MediaFile's mimeType and artist
        	// fields.
        	selected.mimeType = appInfo.getPackageName();
        	selected.artist = appInfo.getStatus();
        	// The size is read from the APK file on disk; a missing file yields 0.
        	selected.size = new File(selected.path).length();
        	fragment.app.addReadyItem(selected);
        	
			ImageView offset = (ImageView) view.findViewById(R.id.thumb_offset);
			fragment.mainTab.animateAddItem(offset);
        	
        }
        // The flag flips after either branch, and the adapter refresh redraws the checker.
        appInfo.selected = !appInfo.selected;
        fragment.appAdapter.notifyDataSetChanged();
    }

}
