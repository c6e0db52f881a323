/*
 * Click handler for the transfer-guide shortcut; it removes that guide view and opens
 * MainTabActivity.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

class SecondShortcutClickListener
  implements View.OnClickListener
{
  final SlideHomeActivity activity;
  private final FrameLayout layout;
  
  SecondShortcutClickListener(SlideHomeActivity activity, FrameLayout layout)
  {
    this.activity = activity;
    this.layout = layout;
  }

  @Override
  public void onClick(View view)
  {
    this.layout.removeView(this.activity.transGuideView);
    Intent intent = new Intent(this.activity, MainTabActivity.class);
    // File limit 513 is the only difference from the first shortcut, which sets 512. Connect state
    // 0 and shake connect off are the same in both.
    this.activity.flashApp.setFileLimit(513);
    this.activity.flashApp.setConnectState(0);
    this.activity.flashApp.setShakeConnect(false);
    this.activity.startActivity(intent);
  }
}
