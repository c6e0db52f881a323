/*
 * Click handler for the slide-guide shortcut. It removes the guide view from its layout and opens
 * MainTabActivity.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

class FirstShortcutClickListener
  implements View.OnClickListener
{
  final SlideHomeActivity activity;
  private final FrameLayout layout;
  
  FirstShortcutClickListener(SlideHomeActivity activity, FrameLayout layout)
  {
    this.activity = activity;
    this.layout = layout;
  }

  @Override
  public void onClick(View view)
  {
    this.layout.removeView(this.activity.slideGuideView);
    Intent intent = new Intent(this.activity, MainTabActivity.class);
    // File limit 512 is the only difference from the second shortcut, which sets 513. Both set
    // connect state 0 and turn shake connect off.
    this.activity.flashApp.setFileLimit(512);
    this.activity.flashApp.setConnectState(0);
    this.activity.flashApp.setShakeConnect(false);
    this.activity.startActivity(intent);
  }
}
