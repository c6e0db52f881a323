/*
 * Click listener shared by both dialog buttons: it posts a copy of the matching button's stored
 * message, if there is one, then always posts a dismiss message with what set to 1.
 */
package com.android.flashmemory.activitys;

import android.os.Message;
import android.view.View;

class DialogButtonListener implements View.OnClickListener {

	final DialogController controller;

	DialogButtonListener(DialogController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		Message message = null;
		if((view == controller.positiveButton) && (controller.positiveMessage != null)) {
			// Message.obtain copies the stored template, so the template stays usable for later
			// clicks instead of being recycled after dispatch.
			message = Message.obtain(controller.positiveMessage);
		} else if((view == controller.negativeButton) && (controller.negativeMessage != null)) {
			message = Message.obtain(controller.negativeMessage);
		}
		if (message != null) {
			message.sendToTarget();
		}
		// When setButton built the button message, both messages go to the same handler, so the
		// listener runs before the dismiss. A what of 1 does not clash with BUTTON_POSITIVE (-1)
		// or BUTTON_NEGATIVE (-2).
		controller.handler.obtainMessage(1, controller.dialogInterface).sendToTarget();
	}

}
