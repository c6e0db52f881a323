/*
 * Click handler that hides the guide bubble before running the activity's connect action.
 */
package com.android.flashmemory.activitys;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final MainTabActivity host;

	RefreshClickListener(MainTabActivity host) {
		this.host = host;
	}

	public void onClick(View view) {
		this.host.hideGuideBubble();
		this.host.onConnectClick();
	}
}
