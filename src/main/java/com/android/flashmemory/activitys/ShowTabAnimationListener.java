/*
 * When the receive panel's animation ends, that panel is removed from the content layout and
 * receivePanelShown is cleared. The root background becomes transparent unless the share panel is
 * still shown.
 */
package com.android.flashmemory.activitys;

import android.view.animation.Animation;

import com.android.flashmemory.R;

class ShowTabAnimationListener implements
		Animation.AnimationListener {
	final MainTabActivity host;

	ShowTabAnimationListener(MainTabActivity host) {
		this.host = host;
	}

	public void onAnimationEnd(Animation animation) {
		this.host.contentLayout.removeView(this.host.receivePanel);
		if (!this.host.sharePanelShown)
			this.host.rootLayout.setBackgroundResource(R.color.transparent);
		this.host.receivePanelShown = false;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
