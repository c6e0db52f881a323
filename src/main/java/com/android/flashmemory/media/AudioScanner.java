/*
 * Reads audio and video entries from the external media store into AudioItem lists, formats sizes
 * and durations for display, and groups tracks by a key. Both queries use the same nine-column
 * projection and read columns by position. They delete store rows whose file no longer exists on
 * disk, so a query also changes the media store. groupTracks then buckets AudioItem entries into
 * MediaGroup objects by a key derived through FileUtils.
 */
package com.android.flashmemory.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.task.AppListTask;
import com.android.flashmemory.util.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class AudioScanner {
	private String[] projection;

	public static AudioScanner instance = null;

	public static AudioScanner getInstance() {
		if (instance == null) {
			instance = new AudioScanner();
		}
		return instance;
	}

	public AudioScanner() {
		// Column order matters because the queries read by index: 0 is the id, 1 the path, 2 the
		// display name, 3 the size and 7 the duration. Indexes 4, 5, 6 and 8 are fetched but not
		// read in this class.
		projection = new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DATE_MODIFIED,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ARTIST };

	}

	/**
	 * Linear search by exact key that returns the first match or null. Because groupTracks calls
	 * it once per entry, grouping costs grow with entries times groups.
	 */
	private MediaGroup findGroup(String key, ArrayList items) {
		MediaGroup found = null;
		MediaGroup group = null;
		Iterator it = items.iterator();
		while (it.hasNext()) {
			group = (MediaGroup) it.next();
			if (group.key.equals(key)) {
				found = group;
				break;
			}
		}
		return found;
	}

	/**
	 * Turns a millisecond string into "mm:ss", or "hh:mm:ss" when it reaches an hour. For example,
	 * "3723000" gives 3723 s, which prints as 01:02:03, and "65000" prints as 01:05. Null yields
	 * 00:00, and a non-numeric value throws NumberFormatException.
	 */
	private String formatDuration(String value) {
		StringBuilder sb = new StringBuilder();

		if (value != null) {

			long time = Long.parseLong(value);

			DecimalFormat twoDigits = new DecimalFormat("00");
			long duration = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;

			duration = time / 1000;
			second = (int) (duration % 60);
			minute = (int) (duration / 60 % 60);
			hour = (int) (duration / 60 / 60);
			if (hour > 0) {
				sb.append(twoDigits.format(hour)).append(":");
			}
			sb.append(twoDigits.format(minute)).append(":");
			sb.append(twoDigits.format(second));
		} else {
			sb.append("00:00");
		}
		return sb.toString();
	}

	/**
	 * Converts a byte-count string to megabytes with two decimals when the value is above 1 MB, or
	 * otherwise to whole kilobytes, truncated. For example, 3145728 gives 3.00MB, while 1048576
	 * gives 1024KB because exactly 1 MB is not above 1. A null or non-numeric value throws, and in
	 * queryAudio that ends the whole scan.
	 */
	private String formatSize(String value) {

		Float size = Float.parseFloat(value);

		DecimalFormat sizeFormat = new DecimalFormat("0.00");

		String showSize = "";
		StringBuilder sb = new StringBuilder();

		showSize = String.valueOf(size / 1024 / 1024);
		if (Float.parseFloat(showSize) > 1) {
			sb.append(sizeFormat.format(Float.parseFloat(showSize))).append("MB");
		} else {
			showSize = String.valueOf(size / 1024);
			sb.append((int) Float.parseFloat(showSize)).append("KB");

		}
		return sb.toString();
	}

	public void executeTask(FlashMemoryApp app, Object values, int mode) {
		AppListTask task = new AppListTask(app);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, values, mode);
	}

	public ArrayList queryAudio(FlashMemoryApp app) {
		ArrayList entries = new ArrayList();

		ContentResolver resolver = app.getContentResolver();

		Cursor cursor = null;
		try {
			// Newest first by modification time.
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					this.projection, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");

			while ((cursor != null) && (cursor.moveToNext())) {
				AudioItem item = new AudioItem();
				item.id = cursor.getString(0);
				item.path = cursor.getString(1);
				item.displayName = cursor.getString(2);
				item.size = formatSize(cursor.getString(3));
				item.type = "audio";
				item.duration = formatDuration(cursor.getString(7));
				// A missing file has its store row deleted and the item is skipped; any error
				// inside the check is ignored and the item is kept.
				try {
					if (!new File(item.path).exists()) {
						resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID
								+ "=" + item.id, null);
						continue;
					}
				} catch (Exception e) {
				}
				entries.add(item);
			}
		} catch (Exception e) {
			// Any failure, including a size or duration parse error, stops the scan, but the items
			// added so far are still returned and the cursor is closed.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return entries;
	}

	public ArrayList queryVideos(FlashMemoryApp app) {
		ArrayList entries = new ArrayList();

		ContentResolver resolver = app.getContentResolver();

		Uri videoResource = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		// Only videos of at least 102400 bytes are listed, sorted by title. Unlike queryAudio, the
		// size stays as the raw byte string, and exceptions are not caught here but reach the
		// caller.
		Cursor cursor = resolver.query(videoResource, this.projection,
				MediaStore.Video.Media.SIZE + ">=102400", null, MediaStore.Video.Media.TITLE);

		while ((cursor != null) && (cursor.moveToNext())) {
			AudioItem item = new AudioItem();
			item.id = cursor.getString(0);
			item.path = cursor.getString(1);
			item.displayName = cursor.getString(2);
			item.size = cursor.getString(3);
			item.type = "video";
			item.duration = formatDuration(cursor.getString(7));
			try {
				if (!new File(item.path).exists()) {
					resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID
							+ "=" + item.id, null);
					continue;
				}
			} catch (Exception e) {
			}
			entries.add(item);

		}
		if (cursor != null) {
			cursor.close();
		}
		return entries;
	}

	/**
	 * Returns null, not an empty list, for null or empty input, and any mode other than 0 returns
	 * an empty list. In mode 0, groups keep the order in which they first appear and items keep
	 * their input order within each group.
	 */
	public ArrayList groupTracks(ArrayList entries, int mode) {
		ArrayList groups = new ArrayList();

		if ((entries == null) || (entries.size() == 0)) {
			groups = null;
		} else if (mode == 0) {

			for (int i = 0; i < entries.size(); i++) {
				AudioItem entry = (AudioItem) entries.get(i);
				// FileUtils decides which entry keys share a group key; entries that map to the
				// same key land in one MediaGroup.
				String key = FileUtils.toGroupKey(entry.getKey());
				MediaGroup group = findGroup(key, groups);
				if (group == null) {
					group = new MediaGroup();
					group.key = key;
					groups.add(group);
				}

				group.items.add(entry);
			}
		}
		return groups;
	}
}
