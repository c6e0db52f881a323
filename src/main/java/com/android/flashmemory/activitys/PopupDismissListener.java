/*
 * Clears the panel's tipPopup reference on dismissal, so the dismiss helpers find no popup
 * afterwards.
 */
package com.android.flashmemory.activitys;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	
	final Panel panel;
	
	PopupDismissListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void onDismiss() {
		panel.tipPopup = null;
	}
	
}
