/*
 * Clears the home, main-tab and shake guide preferences, then asks the home activity to show its
 * guide again.
 */
package com.android.flashmemory.activitys;

class GuideResetTask implements Runnable {

	final NewHomeActivity activity;

	GuideResetTask(NewHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.app.setBoolPref("guide_home", false);
		activity.app.setBoolPref("guide_main_tab", false);
		activity.app.setBoolPref("guide_shake", false);
		activity.showGuide();
	}

}
