/*
 * Behaves the same as the refresh callback: completion simply refreshes the panel.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.callback.SimpleCallback;

class PanelResetCallback implements SimpleCallback {

	final Panel panel;

	PanelResetCallback(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void onComplete() {
		panel.refresh();
	}
}
