/*
 * Posts the local user data and seat mode to a device's server in the background, and handleResult
 * acts on the text reply. The replies ok, wait_resp and all seats taken each have their own
 * branch. Any other reply, including the default error, counts as a failure and changes the share
 * manager's network prefix type.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.util.Log;

import com.android.flashmemory.NetworkConfigType;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

class PostUserDataTask extends BackgroundTask {
	final MainTabActivity host;
	private final JunkItem device;
	private final BaseItem userData;
	private final int seatMode;

	PostUserDataTask(MainTabActivity host,
			JunkItem device, BaseItem userData, int seatMode) {
		this.host = host;
		this.device = device;
		this.userData = userData;
		this.seatMode = seatMode;
	}

	protected Object doInBackground(Object... params) {
		return sendUserData((String[]) params);
	}

	protected String sendUserData(String... params) {
		// Returned unchanged when building the URL or posting throws, so handleResult treats it as
		// a failed reply.
		String resString = "default_error";
		try {
			String devUrl = StringUtils.buildServerUrl(this.device);
			resString = ServerApi.postUserType(
					devUrl, this.userData, this.seatMode);
		} catch (Exception e) {
			Log.e("====", "post my user data result error : ", e);
		}
		return resString;
	}

	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	protected void handleResult(String resString) {
		super.onPostExecute(resString);
		Log.i("====", "post my user data result:" + resString);
		if (resString.equals("ok")) {
			// A non-blank description longer than 3 characters sends the file at once; otherwise the
			// device is marked checked and the step set to 259.
			if ((StringUtils.isNotBlank(this.device.getDescription()))
					&& (this.device.getDescription().length() > 3))
				this.host.sendFile(this.device);
			else {
				this.device.setChecked(true);
				this.host.flashApp.setConnectStep(259);
			}
		} else if (resString.equals("wait_resp")) {
			// wait_resp only marks the device expanded; it causes no step change and no reconnect.
			this.device.setExpanded(true);
		} else if (resString.equals("all seats taken")) {
			Intent intent = new Intent()
					.setAction("com.android.flashmemory.ACTION_POST_MY_USER_DATA_FULLSEATS");
			this.host.sendBroadcast(intent);
		} else if (NetworkConfigType.PREFIX_43 == this.host.shareManager.getPrefixType()) {
			this.host.shareManager.setPrefixType(NetworkConfigType.PREFIX_42);
			this.host.shareManager.connectToDevice(this.device);
		} else if (NetworkConfigType.PREFIX_42 == this.host.shareManager.getPrefixType()) {
			this.host.shareManager.setPrefixType(NetworkConfigType.DHCP);
			this.host.shareManager.connectToDevice(this.device);
		} else if (NetworkConfigType.DHCP == this.host.shareManager.getPrefixType()) {
			this.host.shareManager.setPrefixType(NetworkConfigType.PREFIX_43);
			Intent intent = new Intent()
					.setAction("com.android.flashmemory.ACTION_POST_MY_USER_DATA_ERROR");
			this.host.sendBroadcast(intent);
		}
	}
}
