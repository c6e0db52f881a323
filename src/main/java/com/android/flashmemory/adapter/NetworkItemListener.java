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

/**
 * Click and long-click handler for one row of WifiListAdapter. It looks up the item by the stored
 * position each time it fires, so it acts on whatever the adapter holds at that index then.
 */
class NetworkItemListener implements View.OnClickListener, View.OnLongClickListener {
	 public NetworkItemListener(WifiListAdapter owner, int index)
	  {
	    this.owner = owner;
	    this.position = index;
	  }

	  public void onClick(View paramView)
	  {
	    // A null item makes the click do nothing.
	    JunkItem localJunkItem = owner.getItemAt(position);
	    if (localJunkItem != null)
	      if (!((Boolean)paramView.getTag()).booleanValue())
	      {
	        // Only select states 0 and 259 allow connecting. Any other state resets the activity
	        // and returns without touching the connection.
	        if ((owner.app.getConnectStep() != 0) && (owner.app.getConnectStep() != 259))
	        {
	          owner.activity.resetShareState();
	          return;
	        }
	        // Refreshed before branching so the later getBssid and getIpAddress reads reflect the
	        // current link.
	        owner.wifiHelper.refreshConnectionInfo();
	        int i = localJunkItem.getLevel();
	        if (i == 260)
	        {
	          owner.app.stopP2p();
	          owner.app.refreshP2pStatus();
	          owner.app.addWifiPeer(localJunkItem);
	          owner.wifiHelper.setDevice(localJunkItem);
	          owner.activity.startTransfer(localJunkItem, owner.app.getUserData(), 260);
	          owner.app.setConnectStep(257);
	        }
	        else if ((i == 259) || (i == 261))
	        {
	          owner.wifiHelper.setDevice(localJunkItem);
	          owner.app.setConnectStep(258);
	          owner.app.getWifiP2pAdmin().connectNow(localJunkItem.getLocation(), false);
	        }
	        else if ((i == 256) || (i == 257) || (i == 258))
	        {
	          owner.app.stopP2p();
	          owner.app.refreshP2pStatus();
	          // A matching BSSID with a nonzero IP joins directly and sets step 257. With an IP of
	          // 0 it only records the device and sets step 258.
	          if (localJunkItem.getLocation().equals(owner.wifiHelper.getBssid())) {
	            owner.app.addWifiPeer(localJunkItem);
	            int k = owner.wifiHelper.getIpAddress();
	            if (k != 0) {
	              localJunkItem.setCaption(StringUtils.intToIp(k));
	              owner.wifiHelper.setDevice(localJunkItem);
	              owner.app.syncWifiState();
	              owner.activity.startTransfer(localJunkItem, owner.app.getUserData(), i);
	              owner.app.setConnectStep(257);
	            }
	            else {
	              owner.wifiHelper.setDevice(localJunkItem);
	              owner.app.setConnectStep(258);
	            }
	          }
	          else {
	            // The adapter position is passed unchanged as the scan-result index.
	            owner.wifiHelper.connectScanResult(position);
	            owner.wifiHelper.setDevice(localJunkItem);
	            owner.app.setConnectStep(258);
	          }
	        }
	        // Every level except 260 broadcasts the LAN stop-search, including levels that matched
	        // no branch above.
	        if (i != 260)
	        {
	          Intent l = new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH");
	          owner.app.sendBroadcast(l);
	        }
	        owner.activity.closePanels();
	        MainTabActivity.startKeepAlive();
	      }
	      else
	      {
	        DialogBuilder localDialogBuilder = new DialogBuilder(NetworkItemListener.this.owner.activity);
	        String str = localJunkItem.getName();
	        localDialogBuilder.withMessage(String.format(NetworkItemListener.this.owner.activity.getText(R.string.connect_drop_all_hint).toString(), new Object[] { str }));
	        // RemoveConfirmListener reads this listener's owner and position when the user
	        // confirms.
	        localDialogBuilder.withPositiveButton(R.string.ok, new RemoveConfirmListener(this, localJunkItem));
	        localDialogBuilder.withNegativeButton(R.string.cancel, new DismissClickListener());
	        localDialogBuilder.showDialog(R.style.dialog, R.layout.dialog_info);
	      }
	  }

	  public boolean onLongClick(View paramView)
	  {
	    JunkItem localJunkItem = owner.getItemAt(position);
	    if ((localJunkItem != null) && (!((Boolean)paramView.getTag()).booleanValue()))
	    {
	      int i = localJunkItem.getLevel();
	      // Long-click acts only on levels 259 and 261 with a false tag. It always returns true,
	      // so the long-click is consumed even when nothing happens.
	      if ((i == 259) || (i == 261))
	      {
	        owner.app.getWifiP2pAdmin().removePeer(owner.app.getUserData().getName());
	        Intent localIntent = new Intent("/");
	        // startActivity throws if this Settings component is absent. The exception is caught
	        // and logged, and closePanels is then skipped.
	        localIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$WifiP2pSettingsActivity"));
	        try
	        {
	          owner.activity.startActivity(localIntent);
	          owner.activity.closePanels();
	        }
	        catch (Exception localException)
	        {
	          FmLog.warn("WifiP2pSettingsActivity not found");
	        }
	      }
	    }
	    return true;
	  }

  final WifiListAdapter owner;
  int position;
}
