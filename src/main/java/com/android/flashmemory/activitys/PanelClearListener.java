/*
 * Empties the panel's list by passing null and broadcasts that the selected share data should be
 * cleaned. It slides the panel out only when the panel is open and the file adapter still reports
 * items.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.view.View;

class PanelClearListener implements View.OnClickListener {

	final Panel panel;

	PanelClearListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View view) {
		panel.onListChanged(null);
		final Intent intent = new Intent()
				.setAction("com.android.flashmemory.ACTION_CLEAN_SELECT_SHAREDATA");
		panel.mainTab.sendBroadcast(intent);
		if (panel.isOpened() && panel.fileAdapter.getCount() > 0) {
			panel.slideOut();
		}
	}
}
