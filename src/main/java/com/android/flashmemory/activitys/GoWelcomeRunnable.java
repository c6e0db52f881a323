/*
 * Leaves the splash screen for WelcomeActivity with a fade. splashTimer is cleared here, so a
 * second run finds it null and does nothing.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;

class GoWelcomeRunnable implements Runnable {
	final LogoEnterActivity activity;
	GoWelcomeRunnable(LogoEnterActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run() {
		if (activity.splashTimer != null) {
			activity.splashTimer.cancel();
			activity.splashTimer = null;

			activity.finish();
			Intent intent = new Intent(activity, WelcomeActivity.class);
			activity.startActivity(intent);

			activity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
    }

}
