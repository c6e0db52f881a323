/*
 * Runnable that sets the "guide_home" and "guide_main_tab" preferences to false, then asks the
 * home activity to show its guide.
 */
package com.android.flashmemory.activitys;

class HomeGuideTask implements Runnable {

    final HomeActivity activity;

    HomeGuideTask(final HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void run() {
        activity.app.setBoolPref("guide_home", false);
        activity.app.setBoolPref("guide_main_tab",
                false);
        activity.showGuide();
    }
}
