/*
 * Shows the application's storage volume list in a three-column grid. onCreate reads the list
 * once, then gives the grid a ThumbGridAdapter built on this activity; getImageCount and
 * getImageItem expose the list, casting each entry to FileItem.
 */
package com.android.flashmemory.activitys;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.android.flashmemory.R;
import com.android.flashmemory.adapter.ThumbGridAdapter;
import com.android.flashmemory.media.FileItem;

import java.util.List;

/**
 * Grid of the mounted storage volumes, each with its name and its free and total size.
 */
public class ImageBrowserActivity extends BaseActivity {

	public Context context;
	private List items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		items = app.getStorageVolumes();
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new ThumbGridAdapter(this));
		setContentView(grid);
	}

	public int getImageCount() {
		return items.size();
	}

	public FileItem getImageItem(int position) {
		return (FileItem) items.get(position);
	}

	public int getBackgroundRes(String name) {
		// The name is ignored: every entry gets the same default thumbnail.
		return R.drawable.default_image_thumbnail;
	}
}
