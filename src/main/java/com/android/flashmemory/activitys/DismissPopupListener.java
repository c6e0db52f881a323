/*
 * Click handler that closes the panel's tip popup when one is showing. Any exception from the
 * check or the dismissal is swallowed, so the click itself never throws.
 */
package com.android.flashmemory.activitys;

import android.view.View;

class DismissPopupListener implements View.OnClickListener {
	
	final Panel panel;

	DismissPopupListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		try {
			if (panel.tipPopup != null && panel.tipPopup.isShowing()) {
				panel.tipPopup.dismiss();
			}
		} catch (Exception e) {
			// ignore
		}
	}

}
