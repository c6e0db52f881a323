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
	private final String ownerName;
	private final JunkItem device;

	SendResultTask(MainTabActivity paramMainTabActivity, String ownerName,
			JunkItem paramJunkItem) {
		this.host = paramMainTabActivity;
		this.ownerName = ownerName;
		this.device = paramJunkItem;
	}

	/**
	 * The cast holds only when the task is started with a String array; any other array type
	 * throws ClassCastException.
	 */
	protected Object doInBackground(Object... paramVarArgs) {
		return sendRequest((String[]) paramVarArgs);
	}

	protected String sendRequest(String... paramVarArgs) {
		// Wi-Fi state is synced first, before the user record is built and posted.
		FlashMemoryApp.getInstance().syncWifiState();
		LabeledItem userRecord = new LabeledItem(
				FlashMemoryApp.getInstance().getUserData(), this.ownerName);
		String str = StringUtils.buildServerUrl(this.device);
		return ServerApi.postUserRecode(str, userRecord);
	}

	protected void onPostExecute(Object paramObject) {
		onSent((String) paramObject);
	}

	protected void onSent(String paramString) {
		super.onPostExecute(paramString);
		Log.i("====", "send result ok result:" + paramString);
	}
}
