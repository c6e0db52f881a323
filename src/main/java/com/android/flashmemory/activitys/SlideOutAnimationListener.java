/*
 * When the share panel's slide-out ends, the panel is removed from the content layout and the
 * device list is refreshed. Both sharePanelShown and dialogShowing are cleared, and the root
 * background becomes transparent unless the receive panel is still shown.
 */
package com.android.flashmemory.activitys;

import android.view.animation.Animation;

import com.android.flashmemory.R;

class SlideOutAnimationListener implements
		Animation.AnimationListener {
	final MainTabActivity host;

	SlideOutAnimationListener(MainTabActivity host) {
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
