/*
 * After an NDEF push completes, passes the stored context and runnable to NfcManager.runAfterPush.
 * That call cancels any earlier pending runnable and schedules this one 10 s later on the main
 * thread.
 */
package com.android.flashmemory.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

class DelayedPushCallback implements NfcAdapter.OnNdefPushCompleteCallback {
    final NfcManager outer;
    private final Context context;
    private final Runnable callback;
	DelayedPushCallback(NfcManager manager,Context context, Runnable callback) {
		this.outer = manager;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onNdefPushComplete(NfcEvent event) {
		outer.runAfterPush(context, callback);
	}

}
