/*
 * Dismisses the transfer guide: it clears showGuide, saves the "guide_trans" preference as true
 * and stops all transfers.
 */
package com.android.flashmemory.activitys;

import android.view.View;

class GuideDismissListener
  implements View.OnClickListener
{
  final TransActivity activity;
  
  GuideDismissListener(TransActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.showGuide = false;
    this.activity.app.setBoolPref("guide_trans", true);
    this.activity.app.stopTransfers();
  }
}
