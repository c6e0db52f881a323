package com.android.flashmemory.activitys;

import android.os.Message;
import android.view.View;

class DialogButtonListener implements View.OnClickListener {

	final DialogController controller;

	DialogButtonListener(DialogController it) {
		controller = it;
	}

	/**
	 * Sends a copy of the pressed button's message, then always a what=1 message that dismisses
	 * the dialog, so every button closes it.
	 */
	@Override
	public void onClick(View view) {
		Message m = null;
		if((view == controller.positiveButton) && (controller.positiveMessage != null)) {
			m = Message.obtain(controller.positiveMessage);
		} else if((view == controller.negativeButton) && (controller.negativeMessage != null)) {
			m = Message.obtain(controller.negativeMessage);
		}
		if (m != null) {
			m.sendToTarget();
		}
		controller.handler.obtainMessage(1, controller.dialogInterface).sendToTarget();
	}

}
