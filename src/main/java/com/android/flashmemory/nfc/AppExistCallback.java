/*
 * After an NFC push, once Wi-Fi P2P is enabled, renames the device to the genName last stored on
 * NfcManager by NdefMessageCallback. It then advertises a service with that name plus an
 * _app_exist suffix, reaching the manager through LaunchOnPushCallback's outer field.
 */
package com.android.flashmemory.nfc;

import com.android.flashmemory.receivers.P2pStateListener;

class AppExistCallback implements P2pStateListener{
    final LaunchOnPushCallback outer;
	AppExistCallback(LaunchOnPushCallback launchOnPushCallback) {
		this.outer = launchOnPushCallback;
	}

	@Override
	public void onP2pEnabled() {
        outer.outer.app.getWifiP2pAdmin().renameDevice(outer.outer.genName);
        outer.outer.app.getWifiP2pAdmin().advertiseService(outer.outer.genName + "_app_exist");
	}

}
