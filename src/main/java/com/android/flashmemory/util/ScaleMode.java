package com.android.flashmemory.util;

/**
 * defines scaling modes
 *
 */
public enum ScaleMode {
	/**
	 * crops the bitmap to fill the specified area
	 */
	CROP,

	/**
	 * scales the bitmap to fit in the specified area keeping its aspect ratio
	 */
	FIT,

	/**
	 * stretches the whole bitmap over the specified area
	 */
	SCALE_CROP

}
