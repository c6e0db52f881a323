/*
 * Album of ImageItem objects with a name, an optional kind that ImageGroupComparator sorts first,
 * and an optional thumbnail view.
 */
package com.android.flashmemory.media;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageGroup {
	public Object tag;
	public String name;
	public String kind;
	public List images;
	public ImageView thumbnail;

	public ImageGroup() {
		images = new ArrayList();
		thumbnail = null;
	}
}
