package com.android.flashmemory.activitys;

class GuideResetTask implements Runnable {

	final NewHomeActivity activity;

	GuideResetTask(NewHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// All three guide flags are cleared before showGuide, so every guide shows again.
		activity.app.putBoolean("guide_home", false);
		activity.app.putBoolean("guide_main_tab", false);
		activity.app.putBoolean("guide_shake", false);
		activity.showGuide();
	}

}
