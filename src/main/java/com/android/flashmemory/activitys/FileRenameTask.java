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
			File tempFile, File targetFile, JunkItem paramJunkItem) {
		this.host = mainTabActivity;
		this.url = url;
		this.tempFile = tempFile;
		this.targetFile = targetFile;
		this.device = paramJunkItem;
	}

	protected Boolean doInBackground(String... paramVarArgs) {
		return FileCopier.copy(url, this.tempFile, false,
				true, new DefaultListener());
	}

	@Override
	protected Object doInBackground(Object... paramVarArgs) {
		return doInBackground((String[]) paramVarArgs);
	}

	protected void onCopyResult(Boolean paramBoolean) {
		super.onPostExecute(paramBoolean);
		// On a false result the file, the device path and host.sendTask stay as they were; only
		// onCancelled also clears sendTask.
		if (paramBoolean.booleanValue()) {
			this.tempFile.renameTo(this.targetFile);
			this.device.setDescription(this.targetFile.getAbsolutePath());
			this.host.sendTask = null;
		}
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		onCopyResult((Boolean) paramObject);
	}

	protected void onCancelled() {
		super.onCancelled();
		this.host.sendTask = null;
	}
}
