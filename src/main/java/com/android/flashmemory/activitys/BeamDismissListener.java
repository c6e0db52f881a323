package com.android.flashmemory.activitys;

import android.content.DialogInterface;

import com.android.flashmemory.nfc.NfcManager;

class BeamDismissListener implements DialogInterface.OnDismissListener {
	
	final InviteNewActivity activity;
	
	private final NfcManager nfcHelper;
	
	BeamDismissListener(InviteNewActivity inviteactivity, NfcManager nfcmanager) {
		activity = inviteactivity;
		
		nfcHelper = nfcmanager;
	}

	@Override
	public void onDismiss(DialogInterface dialoginterface) {
		// Passing null unregisters the Beam URI callback for this activity once the dialog closes.
		nfcHelper.getNfcAdapter().setBeamPushUrisCallback(null, activity);
	}

}
