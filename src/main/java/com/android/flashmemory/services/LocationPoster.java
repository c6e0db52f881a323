/*
 * Answers a peer's announcement by posting this device's own details to the peer's HTTP port 5678.
 * The details use the same flag;ip;mac;name form, with flag 1 and the mac and name URL-encoded.
 */
package com.android.flashmemory.services;

import android.util.Log;

import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.FlashMemoryApp;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.apache.http.conn.HttpHostConnectException;

class LocationPoster implements Runnable {
	private final JunkItem ap;
	final MulticastReceiver owner;

	LocationPoster(MulticastReceiver owner, JunkItem ap) {
		this.owner = owner;
		this.ap = ap;
	}

	/**
	 * Returns false on any exception; connection refusals and timeouts are logged by address only,
	 * and other errors with their stack trace.
	 */
	private boolean postLocation() {
		boolean success = false;
		String url = "http://" + ap.getCaption() + ":5678";
		try {
			BaseItem user = owner.owner.app.getUserData();
			String returnIp = FlashMemoryApp.getInstance().getLocalIp();
			String userMac = owner.owner.wifiManager.getMacAddress();
			String userName = user.getName();
			StringBuilder builder = new StringBuilder();
			builder.append("1").append(";")
					.append(returnIp).append(";")
					.append(URLEncoder.encode(userMac, "UTF-8")).append(";")
					.append(URLEncoder.encode(userName, "UTF-8"));
			success = ServerApi.postLogin(url, builder.toString());
		} catch (Exception ex) {
			if (ex instanceof HttpHostConnectException
					|| ex instanceof SocketTimeoutException) {
				Log.e("====", "Post My Loc Error:" + url);
			} else {
				Log.e("====", "Post My Loc Error:", ex);
			}
		}
		return success;
	}

	@Override
	public void run() {
		int retry = 0;
		boolean success = postLocation();
		// One first attempt plus retries: retry goes 1, 2, 3 with a new post each time and the
		// loop breaks at 4, so there are at most four posts in all.
		while (!success) {
			retry++;
			if (retry > 3)
				break;
			success = postLocation();
		}
		Log.i("====", "send rece msg :" + success);
	}
}
