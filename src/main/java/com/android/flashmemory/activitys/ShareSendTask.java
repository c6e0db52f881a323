/*
 * doInBackground passes its arguments to sendRequest, which ignores them and works only from the
 * reply and the device given at construction.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

/**
 * Posts the local user data, labeled with reply, to the URL built from the client device, and
 * returns the raw response.
 */
class ShareSendTask extends BackgroundTask{

		final ReceiveShareNdefActivity activity;
		private final String reply;
		private final JunkItem device;

		ShareSendTask(ReceiveShareNdefActivity activity, String reply, JunkItem device){
			this.activity = activity;
			this.reply = reply;
			this.device = device;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return sendRequest((String[])params);
		}
		
		protected String sendRequest(String... strings) {
			// Runs before the user data is built, so that data is read after the app's Wi-Fi state
			// is synced.
			FlashMemoryApp.getInstance().syncWifiState();
			LabeledItem params = new LabeledItem(FlashMemoryApp.getInstance().getUserData(), reply);
			String url = StringUtils.buildServerUrl(device);
			// The raw server response string becomes the task result; nothing is parsed here.
			return ServerApi.postUserRecode(url, params);
		}
	}
