/*
 * Asks one device for its user data over HTTP in the background, and on a non-null reply stamps
 * the device with the current time as its last-seen mark.
 */
package com.android.flashmemory.services;

import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;

class ApProbeTask extends BackgroundTask {
	private final JunkItem ap;
	final ApMonitor owner;

	ApProbeTask(ApMonitor owner, JunkItem ap) {
		this.owner = owner;
		this.ap = ap;
	}

	protected BaseItem fetchInfo(String... params) {
		BaseItem user = null;
		try {
			// Any failure leaves the result null, so the timestamp stays old and the timeout
			// thread may later drop the device.
			user = ServerApi.queryUser(params[0]);
		} catch (Exception ex) {
		}
		return user;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchInfo((String[]) params);
	}

	protected void onFetchResult(BaseItem user) {
		super.onPostExecute(user);
		if (user != null) {
			ap.setSize(System.currentTimeMillis());
		}
	}

	@Override
	protected void onPostExecute(Object arg) {
		onFetchResult((BaseItem) arg);
	}
}
