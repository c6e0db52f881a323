package com.android.flashmemory.activitys;

import android.widget.ImageView;

class FlyToTabAnimatorAlt extends com.b.a.c {
	final MainTabActivity host;
	private final ImageView icon;

	FlyToTabAnimatorAlt(MainTabActivity activity,
			ImageView icon) {
		this.host = activity;
		this.icon = icon;
	}

	public void a(com.b.a.a paramAnimator) {
		// Adds the icon unconditionally, so it must have no parent yet, or addView throws.
		this.host.headerLayout.addView(this.icon);
		super.a(paramAnimator);
	}

	public void b(com.b.a.a paramAnimator) {
		this.host.headerLayout.removeView(this.icon);
		this.host.refreshDeviceList();
	}
}
