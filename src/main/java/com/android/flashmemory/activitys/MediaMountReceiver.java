package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StorageUtils;

/**
 * Receiver owned by SlideHomeActivity. It closes the activity once external storage is no longer
 * mounted.
 */
class MediaMountReceiver extends BroadcastReceiver
{
  final SlideHomeActivity activity;
  
  MediaMountReceiver(SlideHomeActivity paramSlideHomeActivity)
  {
    this.activity = paramSlideHomeActivity;
  }

  @Override
public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Both mount and unmount broadcasts get through. The decision rests on the current storage
    // state, so a mount event with storage still mounted does nothing.
    if ((!"android.intent.action.MEDIA_MOUNTED".equals(paramIntent.getAction())) && (!"android.intent.action.MEDIA_UNMOUNTED".equals(paramIntent.getAction())))
      return;

    if (!StorageUtils.isExternalStorageMounted())
    {
      FmLog.info("### enter USB mode");
      FlashMemoryApp localFlashMemoryApp = FlashMemoryApp.getInstance();
      if (localFlashMemoryApp != null)
        localFlashMemoryApp.resetAll();
      if (!localFlashMemoryApp.consumeExitHints())
        Toast.makeText(this.activity, 2131230897, Toast.LENGTH_SHORT).show();
      this.activity.finish();
    }
  }
}
