/*
 * Keeps the transfer screen in step with transfer broadcasts. Each action string selects one
 * branch, which updates the app's transfer records or the connection. Most branches then call
 * refreshStatus and notify the adapter. Receive offsets and receive states are matched to records
 * by the taskid extra, while send updates only redraw. Disconnect and peer-request handling depend
 * on the app's connect state, 256 or 514.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.TransferGroupMatch;
import com.android.flashmemory.storage.HistoryStore;

import java.io.File;
import java.util.List;

class TransReceiver extends BroadcastReceiver
{
  final TransActivity activity;
  
  TransReceiver(TransActivity activity)
  {
    this.activity = activity;
  }

  @Override
public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (action.equals("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE"))
    {
      // A received share first tries to start the download, then builds the send list from the
      // app's send items. A null list adds no transfer or group.
      FlashMemoryApp.getInstance().tryStartDownload();
      List values = this.activity.app.buildSendList(this.activity.app.getSendItems());
      if (values != null)
      {
        this.activity.app.addTransfer(values);
        this.activity.app.addTransferGroup(values);
        this.activity.app.notifyTransferState(true, values);
      }
      this.activity.refreshStatus();
      if (this.activity.adapter != null)
        this.activity.adapter.notifyDataSetChanged();
    }
    else if (action.equals("com.android.flashmemory.intent.ACTION_UPDATE_RECV_OFFSET"))
    {
      // A missing taskid or offset reads as 0. An id that findTransferById does not know leaves
      // every record unchanged, but the screen still redraws.
      long taskId = intent.getLongExtra("taskid", 0L);
      String speed = intent.getStringExtra("speed");
      long offset = intent.getLongExtra("offset", 0L);
      HistoryItem historyItem = this.activity.app.findTransferById(taskId);
      if (historyItem != null)
      {
        historyItem.setTransferred(offset);
        historyItem.setSpeed(speed);
      }
      this.activity.refreshStatus();
      if (this.activity.adapter != null)
        this.activity.adapter.notifyDataSetChanged();
    }
    else if (action.equals("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE"))
    {
      long taskId = intent.getLongExtra("taskid", 0L);
      int state = intent.getIntExtra("state", 0);
      String path = intent.getStringExtra("filepath");
      // The task's group supplies both the record to update and the item list passed to
      // notifyTransferState.
      TransferGroupMatch group = this.activity.app.findTransferGroup(taskId);
      HistoryItem historyItem = group.getSource();
      List items = group.getItems();
      if (historyItem != null)
      {
        historyItem.setState(state);
        if (path != null)
          historyItem.setPath(path);
        // State 2 saves the record to history, adds one use and adds the record's size to the
        // stored-byte total.
        if (state == 2)
        {
          HistoryStore.getInstance(this.activity.getApplicationContext()).addHistory(historyItem);
          this.activity.app.addUseCount();
          this.activity.app.addStoredBytes(historyItem.getSize());
        }
        else if (state == 3)
        {
          // State 3 also saves the item, then deletes the partial file named by the broadcast's
          // path plus ".tmp", when it names one.
          HistoryStore.getInstance(this.activity.getApplicationContext()).addHistory(historyItem);
          if (path != null)
            new File(path + ".tmp").delete();
        }
        this.activity.app.notifyTransferState(true, items);
      }
      this.activity.refreshStatus();
      if (this.activity.adapter != null)
        this.activity.adapter.notifyDataSetChanged();
    }
    else if (action.equals("com.android.flashmemory.intent.ACTION_UPDATE_SEND_OFFSET"))
    {
      // Send progress and send state changes only redraw; no record is touched here.
      this.activity.refreshStatus();
      if (this.activity.adapter != null)
        this.activity.adapter.notifyDataSetChanged();
    }
    else if (action.equals("com.android.flashmemory.intent.ACTION_UPDATE_SEND_STATE"))
    {
      this.activity.refreshStatus();
      if (this.activity.adapter != null)
        this.activity.adapter.notifyDataSetChanged();
    }
    else if (action.equals("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT"))
    {
      // Connect state 256 stops transfers and keeps the screen open. State 514 runs the same full
      // teardown as the exit dialog without closing the screen. Any other state closes the screen.
      if (this.activity.app.getConnectState() == 256)
        this.activity.app.stopTransfers();
      else if (this.activity.app.getConnectState() == 514)
      {
        this.activity.app.stopTransfers();
        this.activity.app.stopP2p();
        this.activity.app.releaseStore();
        this.activity.app.releaseWakeLock();
        this.activity.app.cancelAllNotices();
        this.activity.app.resetAll();
      }
      else
      {
        this.activity.finish();
      }
    }
    else
    {
      if (action.equals("com.android.flashmemory.ACTION_BACK_HOME"))
      {
        this.activity.finish();
        return;
      }
      if (action.equals("com.android.flashmemory.intent.ACTION_NO_STORAGE"))
      {
        this.activity.app.showConnectDialog(this.activity);
      }
      else if (action.equals("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT"))
      {
        // A peer request is handled only in connect state 514, and only for an ip the P2P manager
        // can match to a device.
        if (this.activity.app.getConnectState() == 514)
        {
          String ip = intent.getStringExtra("ip");
          JunkItem junkItem = this.activity.app.getP2pManager().findDevice(ip);
          if (junkItem != null)
          {
            this.activity.app.stopP2p();
            this.activity.app.playSound();
            // A device without a description is marked checked directly; a device with a
            // description has its thumbnail cached instead.
            if (junkItem.getDescription() == null)
              junkItem.setChecked(true);
            else
              this.activity.cacheThumbnail(junkItem);
            this.activity.sendReply(junkItem, "ok");
            // After the "ok" reply, the transfer resumes one second later through
            // DelayedReconnectRunnable.
            this.activity.listView.postDelayed(new DelayedReconnectRunnable(this), 1000L);
          }
        }
      }
    }
  }
}
