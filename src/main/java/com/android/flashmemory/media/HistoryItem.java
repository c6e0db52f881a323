/*
 * Mutable record of one transfer, shared between the transfer code and the history list. Its
 * getters translate fields for readers: getDirection maps the direction text to 1 or 0, getTime
 * formats the timestamp, and getNotificationId narrows id to an int. Several getters expose the
 * same field under different names.
 */
package com.android.flashmemory.media;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One file transfer, sent or received, which becomes a row of the history once it ends. The fields
 * are public and also have accessors.
 */
public class HistoryItem {
	/**
	 * The task id of the transfer; the row _id once read back from the history.
	 */
	public Long id;
	public long taskId;
	/**
	 * The peer's caption (its IP), name and location.
	 */
	public String key;
	public String deviceName;
	public String address;
	/**
	 * "0" for a send, "1" for a receive.
	 */
	public String direction;
	public String path;
	public String name;
	public long size;
	public String sizeText;
	public long transferredSize;
	/**
	 * Defaults: an empty speed, and "0" for errorCode and flag until they are set.
	 */
	public String speed = "";
	/**
	 * The file type, e.g. "image" or "apk".
	 */
	public String extra;
	/**
	 * "package:versionCode" for an apk, as AppScanner gives it, e.g. "com.example.alpha:3".
	 */
	public String mimeType;
	/**
	 * 0 idle, 1 busy, 2 done, 3 failed or cancelled.
	 */
	public int state;
	public String errorCode = "0";
	public String flag = "0";
	public long time;

	public Long getId() {
		return id;
	}

	public long getTaskId() {
		return taskId;
	}

	public String getNickname() {
		return deviceName;
	}

	public String getDeviceId() {
		return address;
	}

	/**
	 * 1 for a receive, 0 otherwise.
	 */
	public int getDirection() {
		// Any other value, null included, counts as a send: "0" and null both give 0.
		return "1".equals(direction) ? 1 : 0;
	}

	public String getType() {
		return direction;
	}

	public String getPath() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getDescription() {
		return sizeText;
	}

	public String getPackageName() {
		// Returns mimeType whole, version suffix included: "com.example.alpha:3", not the bare
		// package.
		return mimeType;
	}

	/**
	 * "package:versionCode" for an apk, as AppScanner gives it; empty or null, the readers read
	 * the archive.
	 */
	public String getApkInfo() {
		return mimeType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFlag() {
		return flag;
	}

	public Long getDateModified() {
		// The long time boxed to a Long, so never null.
		return time;
	}

	/**
	 * The time of day, e.g. "14:05".
	 */
	public String getTime() {
		// 24-hour clock in the device's default time zone; a new formatter is made on each call.
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	public void setTransferred(long transferredSize) {
		this.transferredSize = transferredSize;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public Integer getNotificationId() {
		// intValue keeps only the low 32 bits: an id of 4294967297 gives 1. A null id throws
		// NullPointerException.
		return Integer.valueOf(id.intValue());
	}
}
