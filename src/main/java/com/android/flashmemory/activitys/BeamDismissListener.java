/*
 * Clears the Android Beam push-URI callback set for the invite activity when a dialog is
 * dismissed, so the activity stops offering URIs over NFC once the dialog closes.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

import com.android.flashmemory.nfc.NfcManager;

class BeamDismissListener implements DialogInterface.OnDismissListener {
	
	final InviteNewActivity activity;
	
	private final NfcManager nfcHelper;
	
	BeamDismissListener(InviteNewActivity activity, NfcManager nfcManager) {
		this.activity = activity;
		
		nfcHelper = nfcManager;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		nfcHelper.getNfcAdapter().setBeamPushUrisCallback(null, activity);
	}

}
