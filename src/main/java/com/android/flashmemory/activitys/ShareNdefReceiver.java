/*
 * Reacts to connection broadcasts for ReceiveShareNdefActivity. A connect request names the peer
 * by its "ip" extra, a join response is read from the app's stored join result, and any other
 * action only shows an error toast. Both handled actions can end by broadcasting
 * ACTION_CLOSE_WAIT_CONFIRM.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.services.ShareService;
import com.android.flashmemory.storage.ConnectionStore;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.wifi.WifiHotspotManager;

class ShareNdefReceiver extends BroadcastReceiver{
		final ReceiveShareNdefActivity activity;

		ShareNdefReceiver(ReceiveShareNdefActivity activity){
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			WifiHotspotManager p2pManager = FlashMemoryApp.getInstance().getP2pManager();
			String intentAction = intent.getAction();
			FmLog.printError("fmdev   receiverShareNdef" + "  action = " + intentAction);
			if(intentAction.equals("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT")){
				JunkItem clientDevice = p2pManager.findDevice(intent.getStringExtra("ip"));
				// The request is answered only when the app's connect state or the peer's level
				// equals 259; otherwise nothing is sent or saved.
				if(activity.app.getConnectState() == 259
						|| clientDevice.getLevel() == 259)
				{
					activity.startJoinTask(clientDevice, "ok");//给对方回应连接信息
					// The peer's location is stored for auto-accept.
					ConnectionStore.getInstance(activity.app).saveAutoAccept(clientDevice.getLocation());
					Intent closeIntent = new Intent("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM");
					activity.sendBroadcast(closeIntent);
				}

			} else if(intentAction.equals("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP")){//对方的回应
				LabeledItem record = FlashMemoryApp.getInstance().getJoinResult();
				JunkItem p2pDevice = p2pManager.getDevice();
				// A response is processed only while the app reports the join as not yet handled;
				// the close broadcast is sent then even when the record is null.
				if(!activity.app.isJoinHandled()){
					if(record != null){
						// Only "ok" changes state, copying the peer's name, type, description,
						// subtitle and lock flag onto the current device and starting
						// ShareService; "refuse_resp" and "all seats taken" do nothing beyond the
						// close broadcast.
						if(record.label.equals("ok")){
							p2pDevice.setName(record.item.getName());
							p2pDevice.setType(record.item.getType());
							p2pDevice.setDescription(record.item.getDescription());
							p2pDevice.setSubtitle(record.item.getSubtitle());
							p2pDevice.setLocked(record.item.isLocked());
							activity.app.setConnectState(activity.app.getConnectState());
							activity.startService(new Intent(activity, ShareService.class));
							activity.app.setHintShown(true);
						} else if(record.label.equals("refuse_resp")){
						} else if(record.label.equals("all seats taken")){
						}
					}
					Intent closeIntent = new Intent("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM");
					activity.sendBroadcast(closeIntent);
				}
			} else{
				activity.showToast(activity.getText(R.string.receive_share_action_exception));
			}
		}
	}
