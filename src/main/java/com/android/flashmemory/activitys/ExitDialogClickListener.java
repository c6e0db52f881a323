/*
 * Exit dialog handler that stops transfers and P2P, releases the store and wake lock, cancels
 * notices and calls resetAll, then dismisses the dialog and closes the TransActivity.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class ExitDialogClickListener
  implements DialogInterface.OnClickListener
{
  final TransActivity activity;
  
  ExitDialogClickListener(TransActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.app.stopTransfers();
    this.activity.app.stopP2p();
    this.activity.app.releaseStore();
    this.activity.app.releaseWakeLock();
    this.activity.app.cancelAllNotices();
    this.activity.app.resetAll();
    dialog.dismiss();
    this.activity.finish();
  }
}
