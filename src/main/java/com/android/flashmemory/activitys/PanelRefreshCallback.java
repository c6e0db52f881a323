/*
 * Refreshes the panel when the SimpleCallback operation reports completion.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.callback.SimpleCallback;

class PanelRefreshCallback implements SimpleCallback {

	final Panel panel;

	PanelRefreshCallback(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void onComplete() {
		panel.refresh();
	}
}
