/*
 * When Wi-Fi P2P comes up, advertises a service named by the key plus "_app_exist" (key "abc"
 * gives "abc_app_exist", a null key gives "null_app_exist"), then starts discovery for the bare
 * key, both through the app's WifiP2pAdmin.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.receivers.P2pStateListener;

class AppExistCallback implements P2pStateListener{
		final ReceiveShareNdefActivity activity;
		private final String appKey;
		private final FlashMemoryApp app;

		AppExistCallback(ReceiveShareNdefActivity activity, FlashMemoryApp app, String key){
			this.activity = activity;
			this.app = app;
			appKey = key;
		}
		@Override
		public void onP2pEnabled(){
			app.getWifiP2pAdmin().advertiseService(new StringBuilder(String.valueOf(appKey)).append("_app_exist").toString());
			app.getWifiP2pAdmin().startDiscovery(appKey);
		}
	}
