/*
 * Dialog button handler that stops all app transfers, dismisses the dialog and then closes the
 * TransActivity that owns it.
 */
package com.android.flashmemory.activitys;

import android.content.DialogInterface;

class CancelDialogClickListener
  implements DialogInterface.OnClickListener
{
  final TransActivity activity;
  
  CancelDialogClickListener(TransActivity activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
    this.activity.app.stopTransfers();
    dialog.dismiss();
    this.activity.finish();
  }
}
