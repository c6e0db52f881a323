/*
 * Background task that posts the user type from protocol and mode to a server URL built from
 * connectionInfo, then acts on the reply on the main thread. On "ok" it either starts sending or
 * marks the peer checked, on "wait_resp" it expands the peer entry, and on "all seats taken" it
 * calls handleSendState. Any other reply, including the "default_error" left by a failed call,
 * moves wifiHelper to its next prefix type.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.NetworkConfigType;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.StringUtils;

class ConnectTask extends BackgroundTask {

	final NewConnectionActivity activity;
	private final JunkItem connectionInfo;
	private final BaseItem protocol;
	private final int mode;

	ConnectTask(NewConnectionActivity activity, JunkItem connectionInfo, BaseItem protocol, int mode) {
		this.activity = activity;
		this.connectionInfo = connectionInfo;
		this.protocol = protocol;
		this.mode = mode;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The params are cast to String[], but connect does not read them.
		return connect((String[]) params);
	}

	protected String connect(String... params) {
		// Any exception from building the URL or posting leaves this value, which falls through to
		// the prefix-cycling branch.
		String content = "default_error";
		try {
			String url = StringUtils.buildServerUrl(connectionInfo);
			content = ServerApi.postUserType(url, protocol, mode);
		} catch (Exception e) {
		}
		return content;
	}

	@Override
	protected void onPostExecute(Object result) {
		onConnectResult((String) result);
	}

	protected void onConnectResult(String result) {
		super.onPostExecute(result);
		if (result.equals("ok")) {
			// A description longer than 3 characters goes to startSendFile; otherwise the
			// peer is marked checked and step 259 is set.
			if (connectionInfo.getDescription() != null
					&& connectionInfo.getDescription().length() > 3) {
				activity.startSendFile(connectionInfo);
			} else {
				connectionInfo.setChecked(true);
				activity.app.setConnectStep(259);
			}
		} else if (result.equals("wait_resp")) {
			connectionInfo.setExpanded(true);
		} else if (result.equals("all seats taken")) {
			activity.handleSendState();
		} else {
			// cycle through the network configurations and retry
			if (NetworkConfigType.PREFIX_43 == activity.wifiHelper.getPrefixType()) {
				activity.wifiHelper.setPrefixType(NetworkConfigType.PREFIX_42);
				activity.wifiHelper.connectToDevice(connectionInfo);
			} else if (NetworkConfigType.PREFIX_42 == activity.wifiHelper
					.getPrefixType()) {
				activity.wifiHelper.setPrefixType(NetworkConfigType.DHCP);
				activity.wifiHelper.connectToDevice(connectionInfo);
			} else if (NetworkConfigType.DHCP == activity.wifiHelper.getPrefixType()) {
				activity.wifiHelper.setPrefixType(NetworkConfigType.PREFIX_43);
				activity.handleSendState();
			}
		}
	}

}
