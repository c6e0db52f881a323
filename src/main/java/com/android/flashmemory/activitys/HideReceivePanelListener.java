package com.android.flashmemory.activitys;

import android.view.animation.Animation;

class HideReceivePanelListener implements
		Animation.AnimationListener {
	final MainTabActivity host;

	HideReceivePanelListener(MainTabActivity paramMainTabActivity) {
		this.host = paramMainTabActivity;
	}

	public void onAnimationEnd(Animation paramAnimation) {
		this.host.contentLayout.removeView(this.host.receivePanel);
		// The background is reset only if the share panel is not shown either; the flag clears
		// afterwards.
		if (!this.host.sharePanelShown)
			this.host.rootLayout.setBackgroundResource(2131361814);
		this.host.receivePanelShown = false;
	}

	public void onAnimationRepeat(Animation paramAnimation) {
	}

	public void onAnimationStart(Animation paramAnimation) {
	}
}
