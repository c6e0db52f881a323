/*
 * Bucket of items under one key, filled by AudioScanner.groupTracks, with an optional tag and
 * thumbnail view.
 */
package com.android.flashmemory.media;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MediaGroup {
	public Object tag;
	public String key;
	public List items;
	
	public ImageView thumbnail;
	public MediaGroup()
	{
		items = new ArrayList();
		thumbnail = null;
	}
}
