/*
 * Same end-of-animation steps as SlideOutAnimationListener. The share panel is removed, devices
 * are refreshed, sharePanelShown and dialogShowing are cleared, and the background is made
 * transparent only when the receive panel is hidden.
 */
package com.android.flashmemory.activitys;

import android.view.animation.Animation;

import com.android.flashmemory.R;

class SlideOutAnimationListenerAlt implements
		Animation.AnimationListener {
	final MainTabActivity host;

	SlideOutAnimationListenerAlt(MainTabActivity host) {
		this.host = host;
	}

	public void onAnimationEnd(Animation animation) {
		this.host.contentLayout.removeView(this.host.sharePanel);
		this.host.refreshDeviceList();
		if (!this.host.receivePanelShown)
			this.host.rootLayout.setBackgroundResource(R.color.transparent);
		this.host.sharePanelShown = false;
		this.host.dialogShowing = false;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
