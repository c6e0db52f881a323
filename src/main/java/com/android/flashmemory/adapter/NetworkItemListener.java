/*
 * Handles taps on one row of a WifiListAdapter, bound to the row's position. A view tag of false
 * starts a connection chosen by the item's level, then stops LAN search for non-260 levels and
 * closes the panels. A tag of true asks to drop the connection and hands the confirmation to
 * RemoveConfirmListener. A long press on a P2P-level item removes the peer and opens the system
 * Wi-Fi Direct settings.
 */
package com.android.flashmemory.adapter;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.android.flashmemory.R;
import com.android.flashmemory.activitys.DialogBuilder;
import com.android.flashmemory.activitys.MainTabActivity;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.util.FmLog;

class NetworkItemListener implements View.OnClickListener, View.OnLongClickListener {
	 public NetworkItemListener(WifiListAdapter owner, int index)
	  {
	    this.owner = owner;
	    this.position = index;
	  }

	  /**
	   * The view's tag must be a Boolean; it selects connect (false) or drop (true).
	   */
	  public void onClick(View view)
	  {
	    JunkItem item = owner.getItemAt(position);
	    if (item != null)
	      if (!((Boolean)view.getTag()).booleanValue())
	      {
	        // When a connection step other than 0 or 259 is already set, the tap resets the share
	        // state instead of connecting.
	        if ((owner.app.getConnectStep() != 0) && (owner.app.getConnectStep() != 259))
	        {
	          owner.activity.resetShareState();
	          return;
	        }
	        owner.wifiHelper.refreshConnectionInfo();
	        int level = item.getLevel();
	        // Level 260 stops P2P and sends a transfer request at once with step 257. It is the
	        // only level that leaves LAN search running.
	        if (level == 260)
	        {
	          owner.app.stopP2p();
	          owner.app.refreshP2pStatus();
	          owner.app.addWifiPeer(item);
	          owner.wifiHelper.setDevice(item);
	          owner.activity.startTransfer(item, owner.app.getUserData(), 260);
	          owner.app.setConnectStep(257);
	        }
	        else if ((level == 259) || (level == 261))
	        {
	          owner.wifiHelper.setDevice(item);
	          owner.app.setConnectStep(258);
	          // Unlike ConnectionActivity, the second argument to connectNow is false here.
	          owner.app.getWifiP2pAdmin().connectNow(item.getLocation(), false);
	        }
	        else if ((level == 256) || (level == 257) || (level == 258))
	        {
	          owner.app.stopP2p();
	          owner.app.refreshP2pStatus();
	          // Only the hotspot the phone is already on can start a transfer at once, and only
	          // when it has a nonzero IP; otherwise step 258 records a pending connect.
	          if (item.getLocation().equals(owner.wifiHelper.getBssid())) {
	            owner.app.addWifiPeer(item);
	            int ip = owner.wifiHelper.getIpAddress();
	            if (ip != 0) {
	              item.setCaption(StringUtils.intToIp(ip));
	              owner.wifiHelper.setDevice(item);
	              owner.app.syncWifiState();
	              owner.activity.startTransfer(item, owner.app.getUserData(), level);
	              owner.app.setConnectStep(257);
	            }
	            else {
	              owner.wifiHelper.setDevice(item);
	              owner.app.setConnectStep(258);
	            }
	          }
	          else {
	            owner.wifiHelper.connectScanResult(position);
	            owner.wifiHelper.setDevice(item);
	            owner.app.setConnectStep(258);
	          }
	        }
	        if (level != 260)
	        {
	          Intent intent = new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
	          owner.app.sendBroadcast(intent);
	        }
	        owner.activity.closePanels();
	        MainTabActivity.startKeepAlive();
	      }
	      else
	      {
	        DialogBuilder dialogBuilder = new DialogBuilder(owner.activity);
	        String name = item.getName();
	        dialogBuilder.withMessage(String.format(owner.activity.getText(R.string.connect_drop_all_hint).toString(), new Object[] { name }));
	        dialogBuilder.withPositiveButton(R.string.ok, new RemoveConfirmListener(this, item));
	        dialogBuilder.withNegativeButton(R.string.cancel, new DismissClickListener());
	        dialogBuilder.showDialog(R.style.dialog, R.layout.dialog_info);
	      }
	  }

	  /**
	   * Acts only on unchecked rows with level 259 or 261. A missing settings screen is logged
	   * rather than thrown. Always returns true so the long press does not also fire a click.
	   */
	  public boolean onLongClick(View view)
	  {
	    JunkItem item = owner.getItemAt(position);
	    if ((item != null) && (!((Boolean)view.getTag()).booleanValue()))
	    {
	      int level = item.getLevel();
	      if ((level == 259) || (level == 261))
	      {
	        owner.app.getWifiP2pAdmin().removePeer(owner.app.getUserData().getName());
	        Intent intent = new Intent("/");
	        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$WifiP2pSettingsActivity"));
	        try
	        {
	          owner.activity.startActivity(intent);
	          owner.activity.closePanels();
	        }
	        catch (Exception e)
	        {
	          FmLog.warn("WifiP2pSettingsActivity not found");
	        }
	      }
	    }
	    return true;
	  }

  /**
   * The adapter whose app, hotspot helper, activity and items this listener uses.
   */
  final WifiListAdapter owner;
  /**
   * Row index fixed at creation; removeItemAt and connectScanResult use it.
   */
  int position;
}
