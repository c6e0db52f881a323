package com.android.flashmemory.activitys;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

/**
 * Posts the user data with the given reply to the peer's server URL off the main thread; the
 * result is the server's reply string.
 */
class SendRequestTask extends BackgroundTask<String, Void, String> {

	final NewConnectionActivity activity;
	
	private final String reply;
	private final JunkItem info;

	SendRequestTask(NewConnectionActivity activity, String reply,
			JunkItem info) {
		this.activity = activity;
		this.reply = reply;
		this.info = info;
	}

	@Override
	protected String doInBackground(String... param) {
		// Wi-Fi state is synced before the user data is read.
		activity.app.syncWifiState();
		final LabeledItem labeledItem = new LabeledItem(
				activity.app.getUserData(), reply);
		return ServerApi.postUserRecode(StringUtils.buildServerUrl(info),
				labeledItem);
	}

}
