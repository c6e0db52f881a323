/*
 * Click handler for the home guide overlay. It opens MainTabActivity and sets the app's file limit
 * to 257 and connect state to 258. It then enables Wi-Fi through the activity's controller and
 * removes the guide view from its container.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

class HomeGuideClickListener implements View.OnClickListener {

    private final FrameLayout container;

    private final View guideView;

    final HomeActivity activity;

    HomeGuideClickListener(final HomeActivity homeActivity,
            final FrameLayout frameLayout, final View view) {
        this.activity = homeActivity;
        this.container = frameLayout;
        this.guideView = view;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(activity, MainTabActivity.class);
        activity.startActivity(intent);
        activity.app.setFileLimit(257);
        activity.app.setConnectState(258);
        activity.wifiController.enableWifi();
        container.removeView(guideView);
    }
}
