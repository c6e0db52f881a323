/*
 * Drives the connection screen from broadcasts. Each action string picks one branch. The branch
 * reads Wi-Fi or P2P state through the activity's wifiController and the app singleton, then
 * toggles the list, searching and result views or moves the connection forward. Scan results and
 * most LAN list updates are acted on only while the app's connect step is 0. Join responses and
 * P2P connects apply to the device the wifiController currently holds. Any action that matches no
 * branch falls through them all and is ignored.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;

class ConnectionReceiver extends BroadcastReceiver
{
  final ConnectionActivity activity;
  
  ConnectionReceiver(ConnectionActivity activity)
  {
    this.activity = activity;
  }

  @Override
public void onReceive(Context context, Intent intent)
  {
    NetworkInfo networkInfo;
    String action = intent.getAction();
    if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))
    {
      // The extra defaults to false, so a broadcast without it does nothing.
      if (intent.getBooleanExtra("connected", false))
        this.activity.wifiController.refreshConnectionInfo();
    }
    else if (action.equals("android.net.wifi.STATE_CHANGE"))
    {
      networkInfo = intent.getParcelableExtra("networkInfo");
      String bssid = intent.getStringExtra("bssid");
      // Only the CONNECTED state acts here, and only when a peer has already been chosen through
      // wifiController.
      if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
      {
        JunkItem peer = this.activity.wifiController.getDevice();
        if (peer != null)
        {
          this.activity.wifiController.refreshConnectionInfo();
          // The caption becomes StringUtils.intToIp of the address read after the refresh above,
          // so it reflects the new link.
          peer.setCaption(StringUtils.intToIp(this.activity.wifiController.getIpAddress()));
          // The connect goes ahead only when the peer's location equals the BSSID carried by the
          // broadcast; otherwise addWifiPeer, syncWifiState and connect are all skipped.
          if (peer.getLocation().equals(bssid))
          {
            FlashMemoryApp.getInstance().addWifiPeer(peer);
            FlashMemoryApp.getInstance().syncWifiState();
            this.activity.connect(peer, FlashMemoryApp.getInstance().getUserData());
          }
        }
      }
    }
    else if (action.equals("android.net.wifi.SCAN_RESULTS"))
    {
      // Scan results change the screen only while getConnectStep() returns 0. At any other step,
      // such as 259 set after a successful join, they are ignored.
      if (this.activity.app.getConnectStep() == 0)
      {
        this.activity.refreshList();
        this.activity.wifiController.refreshConnectionInfo();
        if ((this.activity.networks == null) || (this.activity.networks.size() == 0))
        {
          // An empty scan switches to the empty view only when connectionState is 256. Other modes
          // keep the current views.
          if (this.activity.connectionState == 256)
          {
            this.activity.startScanning();
            this.activity.listView.setVisibility(View.INVISIBLE);
            this.activity.searchingView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          this.activity.refreshList();
          this.activity.setupAdapter();
          // A RefreshTask built from this receiver is posted on the searching view to run 2000 ms
          // later, and each non-empty scan posts another one.
          this.activity.searchingView.postDelayed(new RefreshTask(this), 2000L);
          this.activity.listView.setVisibility(View.VISIBLE);
          this.activity.searchingView.setVisibility(View.INVISIBLE);
          this.activity.resultView.setVisibility(View.VISIBLE);
          // In test mode connectScanResult(0) runs on every non-empty result.
          if (this.activity.app.isTestMode())
          {
            this.activity.wifiController.connectScanResult(0);
          }
        }
      }
    }
    else if (action.equals("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP"))
    {
      FmLog.info("P2P REQCONNECT CONNETED STEP4: " + System.currentTimeMillis());
      // The join result comes from the app singleton, not from the intent; a null result is
      // reported as a failed connection.
      LabeledItem labeledItem = FlashMemoryApp.getInstance().getJoinResult();
      JunkItem peer = this.activity.wifiController.getDevice();
      // The final else pairs with the inner labeledItem check. When no device is held, or the held
      // device is not expanded, the response is dropped without a toast.
      if ((peer != null) && (peer.isExpanded()))
        if (labeledItem != null)
        {
          if (labeledItem.label.equals("ok"))
          {
            peer.setName(labeledItem.item.getName());
            peer.setType(labeledItem.item.getType());
            peer.setDescription(labeledItem.item.getDescription());
            peer.setSubtitle(labeledItem.item.getSubtitle());
            peer.setLocked(labeledItem.item.isLocked());
            // A description longer than 3 characters leads to downloadPhoto. A null or shorter
            // one, such as "abc", finishes at once with the peer checked and connect step 259.
            if ((peer.getDescription() != null) && (peer.getDescription().length() > 3))
            {
              this.activity.downloadPhoto(peer);
            }
            else
            {
              peer.setChecked(true);
              this.activity.app.setConnectStep(259);
              this.activity.finishConnection();
            }
          }
          else if (labeledItem.label.equals("refuse_resp"))
          {
            // A refusal, "all seats taken" and any unrecognised label each show their own toast
            // and send the user back to selection.
            Toast.makeText(this.activity, this.activity.getText(R.string.connect_refused), Toast.LENGTH_SHORT).show();
            this.activity.returnToSelection();
          }
          else if (labeledItem.label.equals("all seats taken"))
          {
            Toast.makeText(this.activity, this.activity.getText(R.string.full_seats), Toast.LENGTH_SHORT).show();
            this.activity.returnToSelection();
          }
          else
          {
            Toast.makeText(this.activity, this.activity.getText(R.string.connect_fail_confirm), Toast.LENGTH_SHORT).show();
            this.activity.returnToSelection();
          }
        }
        else
        {
          Toast.makeText(this.activity, this.activity.getText(R.string.connect_fail_confirm), Toast.LENGTH_SHORT).show();
          this.activity.returnToSelection();
        }
    }
    else
    {
      if (action.equals("com.android.flashmemory.ACTION_BACK_HOME"))
      {
        this.activity.finish();
        return;
      }
      if (action.equals("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE"))
      {
        // savedDevices is replaced by the P2P peer list on every change. When the list is null or
        // empty, the views stay as they are.
        this.activity.savedDevices = this.activity.app.getWifiP2pAdmin().getPeerList();
        if ((this.activity.savedDevices != null) && (this.activity.savedDevices.size() > 0))
        {
          this.activity.listView.setVisibility(View.VISIBLE);
          this.activity.searchingView.setVisibility(View.INVISIBLE);
          this.activity.resultView.setVisibility(View.VISIBLE);
          this.activity.refreshList();
          this.activity.setupAdapter();
        }
      }
      else if (action.equals("com.android.flashmemory.ACTION_P2P_CONNECTED"))
      {
        JunkItem peer = this.activity.wifiController.getDevice();
        if (peer != null)
        {
          // The peer is registered before the IP is read and again after its caption is set. A
          // broadcast without an ip leaves the peer registered but does not connect.
          FlashMemoryApp.getInstance().addWifiPeer(peer);
          String ip = intent.getExtras().getString("ip");
          if (ip != null)
          {
            peer.setCaption(ip);
            FlashMemoryApp.getInstance().addWifiPeer(peer);
            // connectVia receives step 259 here, while the STATE_CHANGE branch calls connect
            // without a step value.
            this.activity.connectVia(peer, FlashMemoryApp.getInstance().getUserData(), 259);
            FmLog.info("P2P REQCONNECT CONNETED STEP3: " + System.currentTimeMillis());
          }
        }
      }
      else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_NEW_AP"))
      {
        // Unlike the delete, notice and clear branches below, a new access point never switches
        // back to the searching view when the list is empty.
        if (this.activity.app.getConnectStep() == 0)
        {
          this.activity.refreshList();
          if ((this.activity.networks != null) && (this.activity.networks.size() > 0))
          {
            this.activity.listView.setVisibility(View.VISIBLE);
            this.activity.searchingView.setVisibility(View.INVISIBLE);
            this.activity.resultView.setVisibility(View.VISIBLE);
            this.activity.setupAdapter();
          }
        }
      }
      else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_DEL_AP"))
      {
        // Delete, notice and clear share one rule at connect step 0: a non-empty networks list
        // shows the list and results views, and a null or empty one shows the searching view.
        if (this.activity.app.getConnectStep() == 0)
        {
          this.activity.refreshList();
          if ((this.activity.networks != null) && (this.activity.networks.size() > 0))
          {
            this.activity.listView.setVisibility(View.VISIBLE);
            this.activity.searchingView.setVisibility(View.INVISIBLE);
            this.activity.resultView.setVisibility(View.VISIBLE);
            this.activity.setupAdapter();
          }
          else
          {
            this.activity.listView.setVisibility(View.INVISIBLE);
            this.activity.searchingView.setVisibility(View.VISIBLE);
          }
        }
      }
      else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_NOTICE"))
      {
        if (this.activity.app.getConnectStep() == 0)
        {
          this.activity.refreshList();
          if ((this.activity.networks != null) && (this.activity.networks.size() > 0))
          {
            this.activity.listView.setVisibility(View.VISIBLE);
            this.activity.searchingView.setVisibility(View.INVISIBLE);
            this.activity.resultView.setVisibility(View.VISIBLE);
            this.activity.setupAdapter();
          }
          else
          {
            this.activity.listView.setVisibility(View.INVISIBLE);
            this.activity.searchingView.setVisibility(View.VISIBLE);
          }
        }
      }
      else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_CLEAR_AP"))
      {
        if (this.activity.app.getConnectStep() == 0)
        {
          this.activity.refreshList();
          if ((this.activity.networks != null) && (this.activity.networks.size() > 0))
          {
            this.activity.listView.setVisibility(View.VISIBLE);
            this.activity.searchingView.setVisibility(View.INVISIBLE);
            this.activity.resultView.setVisibility(View.VISIBLE);
            this.activity.setupAdapter();
          }
          else
          {
            this.activity.listView.setVisibility(View.INVISIBLE);
            this.activity.searchingView.setVisibility(View.VISIBLE);
          }
        }
      }
      else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_DISCON_AP"))
      {
        // A disconnect updates the views without checking the connect step, so it also applies
        // during a connection.
        this.activity.refreshList();
        if ((this.activity.networks != null) && (this.activity.networks.size() > 0))
        {
          this.activity.listView.setVisibility(View.VISIBLE);
          this.activity.searchingView.setVisibility(View.INVISIBLE);
          this.activity.resultView.setVisibility(View.VISIBLE);
          this.activity.setupAdapter();
        }
        else
        {
          this.activity.listView.setVisibility(View.INVISIBLE);
          this.activity.searchingView.setVisibility(View.VISIBLE);
        }
      }
      else if (action.equals("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT"))
      {
        // finish() does not end this method, so the auto-send broadcast still goes out when the
        // connect step is 259.
        this.activity.finish();
        if (this.activity.app.getConnectStep() == 259)
          this.activity.sendAutoSendBroadcast();
      }
      else
      {
        // Any action that reaches this point and is not CLOSE_WAIT_CONFIRM is ignored.
        if (action.equals("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM"))
        {
          this.activity.finish();
          return;
        }
      }
    }
  }
}
