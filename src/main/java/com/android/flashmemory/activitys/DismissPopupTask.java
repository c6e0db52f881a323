/*
 * Runnable form of the tip-popup dismissal, for posting later; exceptions while dismissing are
 * swallowed.
 */
package com.android.flashmemory.activitys;

class DismissPopupTask implements Runnable {
	
	final Panel panel;

	DismissPopupTask(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		try {
			if (panel.tipPopup != null && panel.tipPopup.isShowing()) {
				panel.tipPopup.dismiss();
			}
		} catch (Exception e) {
			// ignore
		}
	}

}
