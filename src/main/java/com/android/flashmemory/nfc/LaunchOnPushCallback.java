/*
 * Handles the end of an NFC push. It starts Wi-Fi P2P with an AppExistCallback, so the device is
 * renamed and advertised once P2P is up. It sets the app's file limit and connect state, then
 * opens MainTabActivity with the nfc_enter extra marking the NFC entry.
 */
package com.android.flashmemory.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import com.android.flashmemory.activitys.MainTabActivity;

class LaunchOnPushCallback implements NfcAdapter.OnNdefPushCompleteCallback {
    final NfcManager outer;
    private final Context context;
	LaunchOnPushCallback(NfcManager manager, Context context) {
		this.outer = manager;
		this.context = context;
	}

	@Override
	public void onNdefPushComplete(NfcEvent event) {
	      // P2P is started before the activity launches, so the advertising can begin while the UI
	      // opens.
	      outer.app.startP2p(new AppExistCallback(this));
	      outer.app.setFileLimit(260);
	      outer.app.setConnectState(259);
	      Intent launchIntent = new Intent(context, MainTabActivity.class);
	      launchIntent.putExtra("nfc_enter", "nfc");
	      context.startActivity(launchIntent);
	}
	


}
