package com.android.flashmemory.activitys;

import android.content.DialogInterface;

/**
 * Cancel button. It stops transfers, dismisses the dialog and closes the activity, leaving P2P and
 * app state untouched, unlike the exit dialog.
 */
class CancelDialogClickListener
  implements DialogInterface.OnClickListener
{
  final TransActivity activity;
  
  CancelDialogClickListener(TransActivity paramTransActivity)
  {
    this.activity = paramTransActivity;
  }

  @Override
public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.app.stopTransfers();
    paramDialogInterface.dismiss();
    this.activity.finish();
  }
}
