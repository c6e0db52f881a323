package com.android.flashmemory.activitys;

import android.widget.ImageView;

class FlyToTabAnimator extends com.b.a.c {
	final LayoutTransitionListener parent;
	private final ImageView icon;

	FlyToTabAnimator(LayoutTransitionListener listener,
			ImageView icon) {
		this.parent = listener;
		this.icon = icon;
	}

	public void a(com.b.a.a paramAnimator) {
		// The icon is added only when it has no parent, since addView throws for a view that
		// already has one.
		if (this.icon.getParent() == null)
			this.parent.host.headerLayout.addView(this.icon);
		super.a(paramAnimator);
	}

	public void b(com.b.a.a paramAnimator) {
		this.parent.host.headerLayout.removeView(this.icon);
		this.parent.host.refreshDeviceList();
		this.parent.host.dismissGuideHint();
	}
}
