package com.android.flashmemory.activitys;

class PanelOpenAnimatorListener extends com.b.a.c {
	
	final Panel panel;
	
	PanelOpenAnimatorListener(Panel panel) {
		this.panel = panel;
	}

	@Override
	public void b(com.b.a.a animation) {
		// Callback b always marks the panel hidden.
		panel.hidden = true;
	}

	@Override
	public void a(com.b.a.a animation) {
		// empty
	}
	
}
