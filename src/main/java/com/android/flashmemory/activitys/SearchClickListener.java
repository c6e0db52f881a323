/*
 * Click handler that hides the main guide and shows the guide hint. It also stamps the page-change
 * listener's last position with the current time in milliseconds.
 */
package com.android.flashmemory.activitys;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
	final MainTabActivity host;

	SearchClickListener(MainTabActivity host) {
		this.host = host;
	}

	public void onClick(View view) {
		host.hideMainGuide();
		host.showGuideHint();
		host.pageChangeListener.setLastPosition(Long.valueOf(System.currentTimeMillis()));
	}
}
