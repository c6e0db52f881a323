/*
 * Handles media mount and unmount broadcasts. When external storage is not mounted, it resets the
 * app and closes the home activity.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StorageUtils;

class MediaMountReceiver extends BroadcastReceiver
{
  final SlideHomeActivity activity;
  
  MediaMountReceiver(SlideHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
public void onReceive(Context context, Intent intent)
  {
    if ((!"android.intent.action.MEDIA_MOUNTED".equals(intent.getAction())) && (!"android.intent.action.MEDIA_UNMOUNTED".equals(intent.getAction())))
      return;

    // Both actions lead to the same check, so a mount broadcast also acts only if storage reads as
    // unmounted at that moment.
    if (!StorageUtils.isExternalStorageMounted())
    {
      FmLog.info("### enter USB mode");
      FlashMemoryApp app = FlashMemoryApp.getInstance();
      if (app != null)
        app.resetAll();
      // The USB storage toast is shown only when consumeExitHints returns false.
      if (!app.consumeExitHints())
        Toast.makeText(this.activity, R.string.usb_storage_mode, Toast.LENGTH_SHORT).show();
      this.activity.finish();
    }
  }
}
