package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.FmLog;

/**
 * Receiver owned by SlideHomeActivity. When airplane mode turns on, it resets the app, may show a
 * toast, and closes the activity.
 */
class AirplaneModeReceiver3 extends BroadcastReceiver
{
  final SlideHomeActivity activity;
  
  AirplaneModeReceiver3(SlideHomeActivity paramSlideHomeActivity)
  {
    this.activity = paramSlideHomeActivity;
  }

  @Override
public void onReceive(Context paramContext, Intent paramIntent)
  {
    // The same broadcast also fires when airplane mode is switched off. Checking the current
    // setting makes that case a no-op.
    if ((!"android.intent.action.AIRPLANE_MODE".equals(paramIntent.getAction())) || (!AirplaneModeUtil.isAirplaneModeOn(this.activity)))
      return;

    FmLog.info("### enter airplne mode");
    FlashMemoryApp localFlashMemoryApp = FlashMemoryApp.getInstance();
    if (localFlashMemoryApp != null)
      localFlashMemoryApp.resetAll();
    if (localFlashMemoryApp == null || !localFlashMemoryApp.consumeExitHints())
      Toast.makeText(this.activity, 2131230899, Toast.LENGTH_SHORT).show();
    this.activity.finish();
  }
}
