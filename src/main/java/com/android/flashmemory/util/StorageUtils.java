package com.android.flashmemory.util;

import android.os.Environment;
import android.os.StatFs;

/***
 * Sdcard help
 *
 */
public class StorageUtils {
	/***
	 * determines if external storage is available
	 * 
	 * @return true = available; false = unavailable;
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only a writable mount counts; a read-only mount reports a different state and returns
		// false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/***
	 * get total size of the file system at a path
	 * 
	 * @param path
	 *            a path on the file system
	 * @return the total size in bytes
	 */
	public static long getTotalBytes(String path) {
		StatFs stat = new StatFs(path);
		long blocksize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// Both factors are long, so volumes larger than 2 GB do not overflow.
		return blocksize * totalBlocks;
	}

	/***
	 * get available size of the file system at a path
	 * 
	 * @param path
	 *            a path on the file system
	 * @return the available size in bytes
	 */
	public static long getAvailableBytes(String path) {
		StatFs stat = new StatFs(path);

		long blocksize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();

		return blocksize * availableBlocks;
	}
}
