/*
 * Cancel handler for the delete-device dialog. It only dismisses the dialog, so the device and its
 * row stay as they are.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class DismissDeleteListener implements
		DialogInterface.OnClickListener {
	final DeleteDeviceClickListener parent;

	DismissDeleteListener(DeleteDeviceClickListener listener) {
		this.parent = listener;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}
}
