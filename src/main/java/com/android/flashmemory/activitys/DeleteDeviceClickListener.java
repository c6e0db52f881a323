package com.android.flashmemory.activitys;

import android.view.View;

import com.android.flashmemory.media.JunkItem;

class DeleteDeviceClickListener implements View.OnClickListener {
	final MainTabActivity host;
	private final JunkItem device;

	DeleteDeviceClickListener(MainTabActivity activity,
			JunkItem device) {
		this.host = activity;
		this.device = device;
	}

	public void onClick(View view) {
		DialogBuilder dialogBuilder = new DialogBuilder(
				this.host);
		String userName = this.device.getName();
		// The device's user name fills the format placeholder; a null name formats as "null".
		String dialogMessage = String.format(
				this.host.getText(2131230961)
						.toString(), userName);
		dialogBuilder.withTitle(this.host
				.getText(2131231055));
		dialogBuilder.withMessage(dialogMessage);
		// The clicked view and device go to the confirm listener, which hides that view; cancel
		// only dismisses.
		dialogBuilder.withPositiveButton(2131230832,
				new DeleteConfirmListener(this,
					view, this.device));
		dialogBuilder.withNegativeButton(2131230833,
				new DismissDeleteListener(this));
		dialogBuilder.showDialog(2131296282,
				2130903109);
	}
}
