/*
 * Maps file names to type tags, and type tags to icons and folder names, plus small path and
 * grouping helpers; the tag from getFileType is the key the other mappings read.
 */
package com.android.flashmemory.util;

import com.android.flashmemory.R;

import java.io.File;
import java.net.URLConnection;

/**
 * File type and name helpers.
 */
public class FileUtils {

	/**
	 * The type of a file from its name: "apk", "image", "audio", "video", or "other".
	 */
	public static String getFileType(String path) {
		String ext = StringUtils.getFileExtension(path).toLowerCase();
		if (ext.equals("apk")) {
			return "apk";
		}
		// The made-up base name only carries the extension into the JDK's name-based guess, e.g.
		// "file.jpg" gives "image/jpeg" and so "image"; an unknown extension gives null and falls
		// through to "other".
		String mime = URLConnection.guessContentTypeFromName("file." + ext);
		if (mime != null) {
			if (mime.startsWith("image/")) {
				return "image";
			} else if (mime.startsWith("audio/")) {
				return "audio";
			} else if (mime.startsWith("video/")) {
				return "video";
			}
		}
		return "other";
	}

	/**
	 * The icon for a type from getFileType.
	 */
	public static int getTypeIconId(String type) {
		if (type.equals("apk")) {
			return R.drawable.local_item_apk;
		} else if (type.equals("audio")) {
			return R.drawable.local_item_aac;
		} else if (type.equals("image")) {
			return R.drawable.local_item_pic;
		}
		// Video and other both fall through to the pack icon.
		return R.drawable.local_item_pack;
	}

	/**
	 * The name of the folder holding the file, e.g. "Camera" for "/sdcard/DCIM/Camera/a.jpg".
	 */
	public static String getFolderName(String path) {
		return new File(path).getParentFile().getName();
	}

	/**
	 * The folder under Mytrans that FlashMemoryApp.createDirs made for a file's type tag: "app"
	 * for "apk" or "INSTALLED", "img", "music", "video", and "files" for anything else.
	 */
	public static String toDirName(String name) {
		if (name.equals("apk") || name.equals("INSTALLED")) {
			return "app";
		} else if (name.equals("image")) {
			return "img";
		} else if (name.equals("audio")) {
			return "music";
		} else if (name.equals("video")) {
			return "video";
		}
		return "files";
	}

	/**
	 * The group of a key: its first letter in upper case, or "#" for an empty key.
	 */
	public static String toGroupKey(String key) {
		if (key == null || key.length() == 0) {
			return "#";
		}
		// Only the first character is kept, e.g. "zebra" gives "Z"; a digit stays as it is.
		return key.substring(0, 1).toUpperCase();
	}
}
