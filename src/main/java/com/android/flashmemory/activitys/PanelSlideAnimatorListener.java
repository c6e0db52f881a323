package com.android.flashmemory.activitys;

class PanelSlideAnimatorListener extends com.b.a.c {
	
	final Panel panel;
	
	private final float targetOffset;

	PanelSlideAnimatorListener(Panel panel, float targetOffset) {
		this.panel = panel;
		this.targetOffset = targetOffset;
	}

	@Override
	public void b(com.b.a.a animation) {
		// hidden changes only when the target is exactly 0 or offsetX; any other target leaves it
		// unchanged.
		if (targetOffset == 0) {
			panel.hidden = false;
		} else if (targetOffset == panel.offsetX) {
			panel.hidden = true;
		}
	}

	@Override
	public void a(com.b.a.a animation) {
		// empty
	}

}
