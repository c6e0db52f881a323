package com.android.flashmemory.media;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The fields are public and also have accessors. Bitmap is not Serializable, so preview must be
 * null before this object is serialized.
 */
public class MediaFile implements Serializable {
	public String displayName;
	public long size;
	public String path;
	public String album;
	public String mimeType;	
	public int rating;
	public long modified;
	public long dateAdded;
	public String artist;
	public boolean selected = false;
	
	public String extension;	
	public Bitmap preview;


	public String getPath() {
		return this.path;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getSize() {
		return this.size;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public long getModified() {
		return this.modified;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getAlbum() {
		return this.album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public int getRating() {
		return this.rating;
	}

	public long getDateAdded() {
		return this.dateAdded;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public String getArtist() {
		return this.artist;
	}

}
