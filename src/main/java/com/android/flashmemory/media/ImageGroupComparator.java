/*
 * Orders image groups so that a group with a non-null kind comes before the others, and the rest
 * sort by name, ignoring case.
 */
package com.android.flashmemory.media;

import java.util.Comparator;

class ImageGroupComparator implements
		Comparator<ImageGroup> {

	final ImageScanner scanner;

	public int compare(ImageGroup g1, ImageGroup g2) {
		int result = 0;

		if (g1.kind != null) {
			result = -1;
		} else if (g2.kind != null) {
			result = 1;
		} else {
			// Reached only when both kinds are null; both names must then be non-null.
			result = g1.name.compareToIgnoreCase(g2.name);
		}

		return result;

	}

	ImageGroupComparator(ImageScanner imagescanner) {
		this.scanner = imagescanner;
	}
}
