/*
 * Shows the invite-friend prompt on the host activity. OK opens the invite screen through
 * InviteClickListener, and Cancel is given a null listener.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.R;

class InviteDialogRunnable implements Runnable {
	final MainTabActivity host;

	InviteDialogRunnable(MainTabActivity host) {
		this.host = host;
	}

	public void run() {
		DialogBuilder dialog = new DialogBuilder(
				this.host);
		dialog.withMessage(this.host.getText(
				R.string.invite_friend_tip));
		dialog.withPositiveButton(R.string.ok,
				new InviteClickListener(this));
		dialog.withNegativeButton(R.string.cancel,
				null);
		dialog.showDialog(R.style.dialogStyle,
				R.layout.dialog_info);
	}
}
