/*
 * Public record for one image from the media store: store id, file path, title, size as the
 * store's string, a selection flag, and a type that is "image" unless a caller changes it.
 */
package com.android.flashmemory.media;

public class ImageItem {

	public String id;

	public String path;

	public String title;

	public String size;

	public boolean selected = false;

	public String type = "image";

	public String getPath() {
		return this.path;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSize() {
		return this.size;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public String getType() {
		return this.type;
	}
}
