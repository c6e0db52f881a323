package com.android.flashmemory.util;

/**
 * A callback for a query result
 *
 */
public interface ResultCallback {

	/**
	 * called when the result returns
	 * 
	 * @param id
	 *            the query result
	 */
	void onIdResult(long id);

	/***
	 * called when the result returns
	 * 
	 * @param path
	 *            the query result
	 */
	void onPathResult(String path);
}
