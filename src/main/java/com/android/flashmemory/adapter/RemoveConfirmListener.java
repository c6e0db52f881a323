/*
 * Runs when the user confirms dropping a connection: it unchecks the item, removes it from the app
 * and the hotspot helper, deletes its row and resets the connect step. For P2P levels 259 and 261
 * it closes the activity. Otherwise it restarts LAN search or P2P based on the app's connect
 * state, reloads the adapter and schedules the guide hint.
 */
package com.android.flashmemory.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.JunkItem;

class RemoveConfirmListener implements DialogInterface.OnClickListener
{
  final NetworkItemListener parent;
  private final JunkItem network;

  RemoveConfirmListener(NetworkItemListener parent, JunkItem network)
  {
    this.parent = parent;
    this.network = network;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.network.setChecked(false);
    parent.owner.app.removeApp(this.network);
    // The device list, chosen device and connect step are reset only when a hotspot helper exists.
    if (parent.owner.wifiHelper != null)
    {
    	parent.owner.wifiHelper.removeDevice(this.network);
    	parent.owner.wifiHelper.setDevice(null);
      FlashMemoryApp.getInstance().setConnectStep(0);
    }
    parent.owner.app.updateApp(this.network);
    parent.owner.removeItemAt(parent.position);
    // Levels 259 and 261 stop here, so no search restart, reload or hint happens for them.
    if ((this.network.getLevel() == 259) || (this.network.getLevel() == 261))
    {
    	parent.owner.activity.finish();
      return;
    }
    // State 512 re-enables Wi-Fi unless the hotspot is on and restarts LAN search; 512 and 260
    // also restart P2P.
    if (parent.owner.app.getConnectState() == 512)
    {
      if (!parent.owner.wifiHelper.isHotspotEnabled())
    	parent.owner.wifiHelper.enableWifi();
      Intent intent = new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
      parent.owner.app.sendBroadcast(intent);
    }
    if ((parent.owner.app.getConnectState() == 260) || (parent.owner.app.getConnectState() == 512))
    	{
      parent.owner.app.restartP2p();
    	}
    parent.owner.reload();
    // The hint waits 6000 ms in state 512 and 2000 ms otherwise.
    if (FlashMemoryApp.getInstance().getConnectState() == 512)
      parent.owner.activity.scheduleGuideHint(6000L);
    else
      parent.owner.activity.scheduleGuideHint(2000L);
  }
}
