/*
 * Serializable record for one media file with name, size, path, MIME type, artist, extension, date
 * added and a selection flag, plus a peer address, a task id and an integer state.
 * JunkItem.getFirstChild casts its first child to this type.
 */
package com.android.flashmemory.media;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MediaFile implements Serializable {
	public String displayName;
	public long size;
	public String path;
	public String peerIp;
	public String mimeType;	
	/**
	 * Bare integer whose meaning is set by callers; nothing here restricts its range.
	 */
	public int state;
	public long taskId;
	public long dateAdded;
	public String artist;
	public boolean selected = false;
	
	/**
	 * Has no accessor, so it is read and written directly, as is preview below.
	 */
	public String extension;	
	public Bitmap preview;


	public String getPath() {
		return this.path;
	}

	public void setState(int state) {
		this.state = state;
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

	public void setTaskId(long taskId) {
		this.taskId = taskId;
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

	public void setPeerIp(String peerIp) {
		this.peerIp = peerIp;
	}

	public long getTaskId() {
		return this.taskId;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getPeerIp() {
		return this.peerIp;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public int getState() {
		return this.state;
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
