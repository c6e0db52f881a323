/*
 * Click handler that asks the user to confirm removing a device. It fills the device name into the
 * delete_device_message format string, wires OK to DeleteConfirmListener and Cancel to
 * DismissDeleteListener, and shows the dialog.
 */
package com.android.flashmemory.activitys;

import android.view.View;

import com.android.flashmemory.R;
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
		String dialogMessage = String.format(
				this.host.getText(R.string.delete_device_message)
						.toString(), userName);
		dialogBuilder.withTitle(this.host
				.getText(R.string.delete_device_title));
		dialogBuilder.withMessage(dialogMessage);
		// The clicked view is passed on so the confirm handler can hide that row.
		dialogBuilder.withPositiveButton(R.string.ok,
				new DeleteConfirmListener(this,
					view, this.device));
		dialogBuilder.withNegativeButton(R.string.cancel,
				new DismissDeleteListener(this));
		dialogBuilder.showDialog(R.style.dialogStyle,
				R.layout.dialog_info);
	}
}
