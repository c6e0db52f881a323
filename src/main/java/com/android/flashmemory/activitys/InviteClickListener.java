/*
 * OK handler for the invite prompt built by InviteDialogRunnable. It opens InviteNewActivity,
 * using the runnable's host activity as the context.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;
import android.content.Intent;

class InviteClickListener implements DialogInterface.OnClickListener {
	final InviteDialogRunnable dialogRunnable;

	InviteClickListener(InviteDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		Intent intent = new Intent(this.dialogRunnable.host,
				InviteNewActivity.class);
		this.dialogRunnable.host.startActivity(intent);
	}
}
