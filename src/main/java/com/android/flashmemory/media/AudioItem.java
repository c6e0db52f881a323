/*
 * Data holder for one audio or video entry: the text fields keep values as given, while getSize
 * reads the file's length from disk on each call.
 */
package com.android.flashmemory.media;

import java.io.File;

/**
 * One audio or video entry from MediaStore. The fields are public; checked is the selection flag.
 */
public class AudioItem {

	public String id;

	public String path;

	public String displayName;

	/**
	 * The size as text: formatted (e.g. "2.50MB") for audio, the raw byte count for video.
	 */
	public String size;

	/**
	 * "audio" or "video".
	 */
	public String type;

	/**
	 * The duration as "mm:ss".
	 */
	public String duration;

	public String extension;

	/**
	 * Starts unselected; isSelected and setChecked read and write this flag.
	 */
	public boolean checked = false;

	public String getPath() {
		return this.path;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * The type, which a selected MediaFile carries as its artist.
	 */
	public String getArtist() {
		return this.type;
	}

	/**
	 * The byte length of the file, 0 when it does not exist.
	 */
	public long getSize() {
		// Reads from disk each time, so it can differ from the size text once the file changes.
		return new File(this.path).length();
	}

	public String getSizeText() {
		return this.size;
	}

	public String getTimeText() {
		return this.duration;
	}

	/**
	 * Tracks are grouped by their display name.
	 */
	public String getKey() {
		// Two tracks with the same display name give the same key.
		return this.displayName;
	}

	public boolean isSelected() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
