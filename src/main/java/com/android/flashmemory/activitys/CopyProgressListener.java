/*
 * Progress callback that CopyFileTask hands to FileCopier; both its id and path results are
 * ignored.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.util.ResultCallback;

class CopyProgressListener implements ResultCallback {

	final CopyFileTask task;

	CopyProgressListener(CopyFileTask task) {
		this.task = task;
	}

	@Override
	public void onIdResult(long id) {
	}

	@Override
	public void onPathResult(String path) {
	}

}
