/*
 * Background task that builds a labeled record from the app's user data and this message, posts it
 * to the device's server URL, and logs the reply once the task finishes.
 */
package com.android.flashmemory.activitys;

import android.util.Log;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

class SendResultTask extends BackgroundTask {
	final MainTabActivity host;
	private final String message;
	private final JunkItem device;

	SendResultTask(MainTabActivity host, String message,
			JunkItem device) {
		this.host = host;
		this.message = message;
		this.device = device;
	}

	protected Object doInBackground(Object... params) {
		return sendRequest((String[]) params);
	}

	protected String sendRequest(String... params) {
		// Wi-Fi state is synced first, before the user data is read into the record.
		FlashMemoryApp.getInstance().syncWifiState();
		LabeledItem userRecord = new LabeledItem(
				FlashMemoryApp.getInstance().getUserData(), this.message);
		String url = StringUtils.buildServerUrl(this.device);
		return ServerApi.postUserRecode(url, userRecord);
	}

	protected void onPostExecute(Object result) {
		onSent((String) result);
	}

	protected void onSent(String result) {
		// The reply is only logged; nothing in the activity changes.
		super.onPostExecute(result);
		Log.i("====", "send result ok result:" + result);
	}
}
