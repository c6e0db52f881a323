/*
 * Queries the external image store in three ways: images in a fixed set of camera bucket names,
 * all sizable images grouped into albums after a recent-photos group, and images outside those
 * buckets. The queries read columns by position from one projection. Every pass except the
 * recent-photos one deletes store rows whose file is missing, so scanning also prunes the media
 * store. Grouped results are sorted with ImageGroupComparator, and executeTask starts AppListTask
 * on the shared pool as the other scanners do.
 */
package com.android.flashmemory.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.task.AppListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ImageScanner {
	private String[] projection;

	public static ImageScanner instance = null;

	public static ImageScanner getInstance() {
		if (instance == null) {
			instance = new ImageScanner();
		}
		return instance;
	}

	public ImageScanner() {
		// Index order is relied on: 0 is the id, 1 the path, 2 the display name, 3 the size, 6 the
		// title and 7 the bucket display name.
		projection = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	}

	/**
	 * Returns the first group whose name equals the argument exactly, or null; every group name in
	 * the list must be non-null.
	 */
	private ImageGroup findAlbum(String name, ArrayList list) {
		ImageGroup found = null;
		ImageGroup group = null;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			group = (ImageGroup) it.next();
			if (group.name.equals(name)) {
				found = group;
				break;
			}
		}
		return found;
	}

	public ArrayList queryImages(FlashMemoryApp app) {
		ArrayList items = new ArrayList();

		ContentResolver resolver = app.getContentResolver();

		Uri resource = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// Limits results to four bucket names; queryOtherImages uses the same list negated.
		String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " in ('100ANDRO','Camera','100MEDIA','100MSDCF')";
		// Sorting by bucket id keeps the images of one bucket next to each other in the result.
		Cursor cursor = resolver.query(resource, this.projection, where, null, MediaStore.Images.Media.BUCKET_ID
				+ " desc");

		while ((cursor != null) && (cursor.moveToNext())) {
			ImageItem item = new ImageItem();
			item.id = cursor.getString(0);
			item.path = cursor.getString(1);
			item.title = cursor.getString(2);
			item.size = cursor.getString(3);
			// A missing file has its store row deleted and is skipped; an error during the check
			// is ignored and the item is kept.
			try {
				if (!new File(item.path).exists()) {
					resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + item.id,
							null);
					continue;
				}
			} catch (Exception e) {
			}
			items.add(item);

		}
		if (cursor != null) {
			cursor.close();
		}
		return items;
	}

	public void executeTask(FlashMemoryApp app, Object values, int mode) {
		AppListTask task = new AppListTask(app);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, values, mode);
	}

	public ArrayList queryGroupedImages(FlashMemoryApp app) {
		Cursor cursor;
		ArrayList groups = new ArrayList();

		ContentResolver resolver = app.getContentResolver();

		Uri resource = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		cursor = null;

		try {
			ImageGroup group = null;

			String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " in ('100ANDRO','Camera','100MEDIA','100MSDCF')";
			// The "limit 6" is appended to the sort clause, so at most the six newest images in
			// those buckets form the recent group.
			cursor = resolver.query(resource, this.projection, where, null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc limit 6");

			// The kind "last" makes the comparator put this group first; its name comes from a
			// localized string resource.
			group = new ImageGroup();
			group.name = FlashMemoryApp.getInstance().getApplicationContext().getText(R.string.common_group_last_taken)
					.toString();
			group.kind = "last";

			while ((cursor != null) && (cursor.moveToNext())) {
				ImageItem item = new ImageItem();
				item.id = cursor.getString(0);
				item.path = cursor.getString(1);

				item.title = cursor.getString(2);
				if (item.title == null) {
					item.title = cursor.getString(6);
				}
				item.size = cursor.getString(3);

				// Unlike the album pass below, items here get no existence check or store
				// deletion.
				cursor.getString(7);

				if (group != null) {
					group.images.add(item);
				}
			}

			// The recent group is added only when it has images, so the result may begin directly
			// with albums.
			if (group.images.size() > 0) {
				groups.add(group);
			}
		} catch (Exception e) {
			// A failure in the recent pass is logged, and the album pass still runs.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// This pass covers every bucket, not only the four camera ones, and keeps images of at
		// least 20480 bytes, newest first.
		cursor = null;
		try {
			cursor = resolver.query(resource, this.projection, MediaStore.Images.Media.SIZE + ">=20480", null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");

			while ((cursor != null) && (cursor.moveToNext())) {
				ImageItem item = new ImageItem();
				item.id = cursor.getString(0);
				item.path = cursor.getString(1);
				item.title = cursor.getString(2);
				if (item.title == null) {
					item.title = cursor.getString(6);
				}
				item.size = cursor.getString(3);
				String album = cursor.getString(7);
				try {
					if (!new File(item.path).exists()) {
						resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + item.id,
								null);
						continue;
					}
				} catch (Exception e) {
				}
				// As in the other queries, an image without a bucket name goes into no album.
				if (album == null) {
					continue;
				}
				// An image joins the album with the same bucket name, and a new album is created
				// the first time a name appears. Album groups keep a null kind, so they sort after
				// the recent group.
				ImageGroup group = findAlbum(album, groups);
				if (group == null) {
					group = new ImageGroup();

					group.name = new String(album);
					groups.add(group);
				}
				if (group != null) {
					group.images.add(item);
				}
			}
		} catch (Exception e) {
			// On failure, the groups built so far are still sorted and returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Albums end up in alphabetical order regardless of how recent their images are.
		Collections.sort(groups, new ImageGroupComparator(this));

		return groups;
	}

	public ArrayList queryOtherImages(FlashMemoryApp app) {
		ArrayList items = new ArrayList();

		ContentResolver resolver = app.getContentResolver();

		Uri resource = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// The complement of the camera bucket list, further limited to at least 20480 bytes. Under
		// SQL rules, a row with a null bucket name does not match "not in".
		String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " not in ('100ANDRO','Camera','100MEDIA','100MSDCF') and " + MediaStore.Images.Media.SIZE
				+ ">=20480";

		Cursor cursor = resolver.query(resource, this.projection, where, null, MediaStore.Images.Media.DATE_MODIFIED
				+ " desc");

		while ((cursor != null) && (cursor.moveToNext())) {
			ImageItem item = new ImageItem();
			item.id = cursor.getString(0);
			item.path = cursor.getString(1);
			item.title = cursor.getString(2);
			item.size = cursor.getString(3);
			try {
				if (!new File(item.path).exists()) {
					resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + item.id,
							null);
					continue;
				}
			} catch (Exception e) {
			}
			items.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		return items;
	}
}
