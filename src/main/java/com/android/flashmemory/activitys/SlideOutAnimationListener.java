package com.android.flashmemory.activitys;

import android.view.animation.Animation;

class SlideOutAnimationListener implements
		Animation.AnimationListener {
	final MainTabActivity host;

	SlideOutAnimationListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onAnimationEnd(Animation paramAnimation) {
		this.host.contentLayout.removeView(this.host.sharePanel);
		this.host.refreshDeviceList();
		// The background resets only when the receive panel is not shown either; both flags clear
		// after the list refresh.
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
