/*
 * Copies url into tempFile on a background thread through FileCopier. On success, it renames the
 * temp file to targetFile and stores that path as the item's description. Arguments passed to
 * execute are not read, because all inputs come from the constructor.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileCopier;

import java.io.File;

class CopyFileTask extends BackgroundTask<String, Void, Boolean> {

	final NewConnectionActivity activity;
	
	private final String url;
	private final File tempFile;
	private final File targetFile;
	private final JunkItem info;

	CopyFileTask(NewConnectionActivity activity, String url, File tempFile,
			File targetFile, JunkItem info) {
		this.activity = activity;
		this.url = url;
		this.tempFile = tempFile;
		this.targetFile = targetFile;
		this.info = info;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return FileCopier.copy(url, tempFile, false, true,
				new CopyProgressListener(this));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A false copy result leaves the item's description unchanged.
		if (result) {
			tempFile.renameTo(targetFile);
			info.setDescription(targetFile.getAbsolutePath());
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
