/*
 * The copy source is url. On success the device's description is pointed at the target file's
 * absolute path and the activity's sendTask is cleared. The Object-typed overrides pass
 * BackgroundTask's generic hooks on to the typed String and Boolean methods.
 */
package com.android.flashmemory.activitys;

import java.io.File;

import com.android.flashmemory.listener.DefaultListener;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileCopier;

/**
 * Copies on a background thread, then renames tempFile to targetFile only when the copy returned
 * true.
 */
class FileRenameTask extends BackgroundTask {
	private final File tempFile;
	final MainTabActivity host;
	private final JunkItem device;
	private final String url;
	private final File targetFile;

	FileRenameTask(MainTabActivity mainTabActivity, String url,
			File tempFile, File targetFile, JunkItem device) {
		this.host = mainTabActivity;
		this.url = url;
		this.tempFile = tempFile;
		this.targetFile = targetFile;
		this.device = device;
	}

	protected Boolean doInBackground(String... params) {
		return FileCopier.copy(url, this.tempFile, false,
				true, new DefaultListener());
	}

	@Override
	protected Object doInBackground(Object... params) {
		return doInBackground((String[]) params);
	}

	protected void onCopyResult(Boolean success) {
		super.onPostExecute(success);
		if (success.booleanValue()) {
			// On a failed copy nothing is renamed and sendTask stays set; only cancellation clears
			// it in that case.
			this.tempFile.renameTo(this.targetFile);
			this.device.setDescription(this.targetFile.getAbsolutePath());
			this.host.sendTask = null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		onCopyResult((Boolean) result);
	}

	/**
	 * Cancellation clears sendTask whether or not any copying happened.
	 */
	protected void onCancelled() {
		super.onCancelled();
		this.host.sendTask = null;
	}
}
