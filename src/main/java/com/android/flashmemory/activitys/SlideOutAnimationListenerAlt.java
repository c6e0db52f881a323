package com.android.flashmemory.activitys;

import android.view.animation.Animation;

class SlideOutAnimationListenerAlt implements
		Animation.AnimationListener {
	final MainTabActivity host;

	SlideOutAnimationListenerAlt(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onAnimationEnd(Animation paramAnimation) {
		// Same steps as SlideOutAnimationListener: the share panel is removed and the list
		// refreshed before the flags clear.
		this.host.contentLayout.removeView(this.host.sharePanel);
		this.host.refreshDeviceList();
		if (!this.host.receivePanelShown)
			this.host.rootLayout.setBackgroundResource(2131361814);
		this.host.sharePanelShown = false;
		this.host.dialogShowing = false;
	}

	public void onAnimationRepeat(Animation paramAnimation) {
	}

	public void onAnimationStart(Animation paramAnimation) {
	}
}
