package com.android.flashmemory.activitys;

class InviteDialogRunnable implements Runnable {
	final MainTabActivity host;

	InviteDialogRunnable(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void run() {
		DialogBuilder dialog = new DialogBuilder(
				this.host);
		dialog.withMessage(this.host.getText(
				2131230993));
		// Only the positive button opens the invite screen; the negative button gets no listener.
		dialog.withPositiveButton(2131230832,
				new InviteClickListener(this));
		dialog.withNegativeButton(2131230833,
				null);
		dialog.showDialog(2131296282,
				2130903109);
	}
}
