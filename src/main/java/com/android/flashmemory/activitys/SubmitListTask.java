/*
 * Background task that posts the given list of entries to the device's server URL and returns the
 * server's reply as text.
 */
package com.android.flashmemory.activitys;

import java.util.List;

import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

class SubmitListTask extends BackgroundTask {
	final MainTabActivity host;
	private final JunkItem device;
	private final List entries;

	SubmitListTask(MainTabActivity host, JunkItem device,
			List entries) {
		this.host = host;
		this.device = device;
		this.entries = entries;
	}

	protected Object doInBackground(Object... params) {
		return sendEntries((String[]) params);
	}

	protected String sendEntries(String... params) {
		// Returned when building the URL or posting throws, since the exception is dropped. No
		// onPostExecute is overridden here, so this class does not act on the result.
		String requestResult = "default_error";
		try {
			String devUrl = StringUtils.buildServerUrl(this.device);
			requestResult = ServerApi.postShareList(
					devUrl, this.entries);
		} catch (Exception e) {
		}
		return requestResult;
	}
}
