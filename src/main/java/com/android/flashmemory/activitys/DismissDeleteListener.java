package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class DismissDeleteListener implements
		DialogInterface.OnClickListener {
	final DeleteDeviceClickListener parent;

	DismissDeleteListener(DeleteDeviceClickListener paramDeleteDeviceClickListener) {
		this.parent = paramDeleteDeviceClickListener;
	}

	public void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Cancel only dismisses; the device, its view and the selection stay unchanged.
		paramDialogInterface.dismiss();
	}
}
