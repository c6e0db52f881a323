package com.android.flashmemory.activitys;

import com.android.flashmemory.callback.SimpleCallback;

class PanelGroupRefreshCallback implements SimpleCallback {

	final Panel panel;

	PanelGroupRefreshCallback(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void onComplete() {
		// Refreshes the panel when the callback completes.
		panel.refresh();
	}
}
