package com.android.flashmemory.activitys;

import android.content.DialogInterface;
import android.content.Intent;

class InviteClickListener implements DialogInterface.OnClickListener {
	final InviteDialogRunnable dialogRunnable;

	InviteClickListener(InviteDialogRunnable paramInviteDialogRunnable) {
		this.dialogRunnable = paramInviteDialogRunnable;
	}

	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// The host activity is both the Intent's context and the starter; the dialog and button
		// index are ignored.
		Intent localIntent = new Intent(this.dialogRunnable.host,
				InviteNewActivity.class);
		this.dialogRunnable.host.startActivity(localIntent);
	}
}
