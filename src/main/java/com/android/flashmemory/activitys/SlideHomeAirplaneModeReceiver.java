/*
 * Airplane-mode listener for SlideHomeActivity. It returns at once unless the action matches and
 * the setting is now on; then it logs, resets the app through the FlashMemoryApp singleton when
 * one exists, shows the airplane_mode toast unless consumeExitHints returns true, and finishes the
 * activity.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.FmLog;

/**
 * Receiver owned by SlideHomeActivity. When airplane mode turns on, it resets the app, may show a
 * toast, and closes the activity.
 */
class SlideHomeAirplaneModeReceiver extends BroadcastReceiver
{
  final SlideHomeActivity activity;
  
  SlideHomeAirplaneModeReceiver(SlideHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
public void onReceive(Context context, Intent intent)
  {
    // The same broadcast also fires when airplane mode is switched off. Checking the current
    // setting makes that case a no-op.
    if ((!"android.intent.action.AIRPLANE_MODE".equals(intent.getAction())) || (!AirplaneModeUtil.isAirplaneModeOn(this.activity)))
      return;

    FmLog.info("### enter airplne mode");
    FlashMemoryApp app = FlashMemoryApp.getInstance();
    if (app != null)
      app.resetAll();
    // The null test short-circuits, so consumeExitHints runs once per event and only when the
    // application exists.
    if (app == null || !app.consumeExitHints())
      Toast.makeText(this.activity, R.string.airplane_mode, Toast.LENGTH_SHORT).show();
    this.activity.finish();
  }
}
