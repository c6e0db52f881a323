/*
 * Broadcast receiver owned by a ShareService that reacts to action strings from the transfer
 * layer. A connection request marks the device found by its ip as checked when ConnectionStore
 * auto-accepts its location. A disconnect shows a pairing-error toast, and a task end schedules
 * ReceiverEndTask. A received share starts the download and registers the built send list as
 * transfers and a transfer group. A receive-state update writes state and path into the group's
 * source HistoryItem, records history, and schedules ReceiverStopTask once the notice reports the
 * last item.
 */
package com.android.flashmemory.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.TransferGroupMatch;
import com.android.flashmemory.storage.ConnectionStore;
import com.android.flashmemory.storage.HistoryStore;
import com.android.flashmemory.util.FmLog;

import java.util.List;

class ShareReceiver extends BroadcastReceiver {
	final ShareService service;
	
	ShareReceiver(final ShareService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT")) {
			String ip = intent.getStringExtra("ip");
			JunkItem device = service.wifiManager.findDevice(ip);
			ConnectionStore store = ConnectionStore.getInstance(service.getApplicationContext());
			if (store.isAutoAccept(device.getLocation())) {
				device.setChecked(true);
			}
		} 
		else if (action.equals("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT")) {
			Toast.makeText(service.getApplicationContext(), service.getText(R.string.s_paring_error), Toast.LENGTH_SHORT).show();
		}
		else if (action.equals("com.android.flashmemory.ACTION_TRANS_TASK_END")){
			// The no-argument Handler binds to the looper of the thread running onReceive, so the
			// 3000 ms delayed task runs there.
			Handler handler = new Handler();
			handler.postDelayed(new ReceiverEndTask(this), 3000);
		}		
		
		// A second chain after the first; each action string matches at most one branch across
		// both chains.
		if (action.equals("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE")) {
			FmLog.printError("shareServiceACTION_NOTICE_RCV_SHARE");
			FlashMemoryApp.getInstance().tryStartDownload();
			
			// A null send list skips registering transfers and showing the notice.
			List sendList = service.app.buildSendList(service.app.getSendItems());
			if(sendList != null) {
				service.app.addTransfer(sendList);
				service.app.addTransferGroup(sendList);
				service.app.showTransferNotice(true, sendList);
			}
		} else if (action.equals("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE")) {
			// Missing extras default to task id 0 and state 0; a missing filepath leaves the
			// item's path unchanged.
			long taskId = intent.getLongExtra("taskid", 0L);
			int state = intent.getIntExtra("state", 0);
			String dstPath = intent.getStringExtra("filepath");
			
			TransferGroupMatch group = service.app.findTransferGroup(taskId);
			HistoryItem item = group.getSource();
			List items = group.getItems();
			if(item != null) {
				item.setState(state);
				
				if(dstPath != null) {
					item.setPath(dstPath);
				}
				
				// State 2 also counts a use and adds the item size to stored bytes; state 3 only
				// records history; other states record nothing.
				if (state == 2) {
					HistoryStore historyStore = HistoryStore.getInstance(service.getApplicationContext());
					historyStore.addHistory(item);

					service.app.addUseCount();
					service.app.addStoredBytes(item.getSize());
				} else if (state == 3) {
					HistoryStore historyStore = HistoryStore.getInstance(service.getApplicationContext());
					historyStore.addHistory(item);
				}
				
				// The returned flag says whether this was the last item, and only then is the
				// delayed stop posted.
				final boolean isLast = service.app.showTransferNotice(true, items);
				if(isLast){
					Handler handler = new Handler();
					handler.postDelayed(new ReceiverStopTask(this), 3000);
				}
			}
		}
	}
}
