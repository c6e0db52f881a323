/*
 * One process-wide static count with no bounds; reset puts it back to zero.
 */
package com.android.flashmemory.media;

/**
 * The number of files selected on the pages, shared by every page.
 */
public class SelectionCounter {

	public static int count = 0;

	public static void reset() {
		count = 0;
	}
}
