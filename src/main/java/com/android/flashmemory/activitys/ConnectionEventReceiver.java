/*
 * Dispatches broadcasts for NewConnectionActivity by action string: the platform's Wi-Fi
 * supplicant, network-state and scan-result events, plus the app's own P2P, LAN and join-response
 * notices. Most branches read or change the app's shared connect step and file limit, then reload
 * the activity's access-point list and redraw its views, or finish the activity. A connect step of
 * 0 gates list refreshes on scan results and on most LAN notices. Join responses and P2P-connected
 * events rely on wifiHelper.getDevice() holding a device chosen earlier.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.services.LanJoinScanService;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;

import java.util.List;

class ConnectionEventReceiver extends BroadcastReceiver {

	final NewConnectionActivity activity;

	ConnectionEventReceiver(final NewConnectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// A missing supplicant extra counts as false, so connection info is refreshed only on an
		// explicit connected flag.
		if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			final boolean connected = intent.getBooleanExtra(
					WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			if (connected) {
				activity.wifiHelper.refreshConnectionInfo();
			}
		} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			final NetworkInfo network = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			final String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
			// The network extra is read without a null check, and every state other than CONNECTED
			// returns here.
			if (!network.getState().equals(NetworkInfo.State.CONNECTED))
				return;
			final JunkItem item = activity.wifiHelper.getDevice();
			if (item != null) {
				activity.wifiHelper.refreshConnectionInfo();
				// Connection info is refreshed first so that the caption gets the current local
				// IP, converted by StringUtils.intToIp.
				item.setCaption(StringUtils.intToIp(activity.wifiHelper.getIpAddress()));
				// The peer is registered and connected only when its location equals the broadcast
				// BSSID.
				if (item.getLocation().equals(bssid)) {
					activity.app.addWifiPeer(item);
					activity.app.syncWifiState();
					activity.sendFileTo(item, activity.app.getUserData());
				}
			}
		} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			// While the guide is showing, scan results are dropped entirely.
			if (activity.showGuide) {
				return;
			}
			if (activity.app.getConnectStep() == 0) {
				activity.loadApList();
				activity.wifiHelper.refreshConnectionInfo();
				activity.updateApViews();
				// With a non-empty list, DelayedScanTask resumes scanning 2000 ms later, and in
				// test mode the first scan result is connected at once. With an empty list,
				// scanning resumes immediately, but only in modes 512, 259, 513 or 514.
				if (activity.apList != null && activity.apList.size() != 0) {
					activity.searchingPanel.postDelayed(new DelayedScanTask(this),
							2000);
					if (activity.app.isTestMode()) {
						activity.wifiHelper.connectScanResult(0);
					}
				} else if (activity.mode == 512 || activity.mode == 259
						|| activity.mode == 513 || activity.mode == 514) {
					activity.resumeScan();
				}
			}
		} 
		else if (action.equals("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP")) {
			// The response is ignored unless a current device exists and is expanded.
			FmLog.info("P2P REQCONNECT CONNETED STEP4: " + System.currentTimeMillis());
			final LabeledItem labeledItem = activity.app.getJoinResult();
			JunkItem peer=activity.wifiHelper.getDevice();
			if(peer==null || !peer.isExpanded())
			{
				return;
			}
			if (labeledItem != null) {
				
				// Only the "ok" label goes on to connect; "refuse_resp", "all seats taken", any
				// other label and a missing response all call goBack.
				if (labeledItem.label.equals("ok")) 
				{
					// On "ok", the local peer copies name, type, description and subtitle from the
					// response item before the avatar check below.
					peer.setName(labeledItem.item.getName());
					peer.setType(labeledItem.item.getType());
					peer.setDescription(labeledItem.item.getDescription());
					peer.setSubtitle(labeledItem.item.getSubtitle());
					// With an avatar path longer than 3 characters, startSendFile fetches the
					// avatar; otherwise the peer is marked connected and step 259 is set before
					// opening transfer.
					if(peer.getDescription()!=null&&peer.getDescription().length()>3)
					{
						activity.startSendFile(peer);
					}
					else
					{
						peer.setChecked(true);
						activity.app.setConnectStep(259);
						activity.goToTransfer();
					}
				}
				else  if(labeledItem.label.equals("refuse_resp"))
				{
					activity.goBack();
				}
				else 	if(labeledItem.label.equals("all seats taken"))
				{
					activity.goBack();
				}
				else {
					activity.goBack();
				}
			} else {
				activity.goBack();
			}
		}
		else  if (action.equals("com.android.flashmemory.ACTION_BACK_HOME")) {
			activity.finish();
		}
		else if (action.equals("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE")) {
			activity.loadApList();
			activity.updateApViews();
		} else if (action.equals("com.android.flashmemory.ACTION_P2P_CONNECTED")) {
			// The peer is added first. Only when the intent carries an "ip" extra is the caption
			// set and startConnect called, with step 261 for file limit 514 and 259 for any other
			// limit.
			JunkItem peer=activity.wifiHelper.getDevice();
			if(peer!=null)
			{					
				activity.app.addWifiPeer(peer);
				String ip=intent.getExtras().getString("ip");
				if(ip!=null)
				{
					peer.setCaption(ip);
					activity.app.addWifiPeer(peer);
					activity.startConnect(peer, activity.app.getUserData(),activity.app.getFileLimit()==514 ?
											261 : 259 );
				}
			}
		}else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_NEW_AP")) {
			// A new LAN access point refreshes the list only at step 0, and redraws the views only
			// when the reloaded list is non-empty.
			if (activity.app.getConnectStep() == 0) {
				activity.loadApList();
				if (activity.apList != null && activity.apList.size() > 0) {
					activity.updateApViews();
				}
			}
		} else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_DEL_AP")) {
			if (activity.app.getConnectStep() == 0) {
				activity.loadApList();
				activity.updateApViews();
			}
		} else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_NOTICE")) {
			if (activity.app.getConnectStep() == 0) {
				activity.loadApList();
				activity.updateApViews();
			}
		} else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_CLEAR_AP")) {
			if (activity.app.getConnectStep() == 0) {
				activity.loadApList();
				activity.updateApViews();
			}
		} else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_DISCON_AP")) {
				// Unlike the other LAN notices, a disconnected access point refreshes the list at
				// any connect step.
				activity.loadApList();
				activity.updateApViews();
		} else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH")) {
			// The LAN join scan starts only when WLAN is on and the hotspot is off.
			if (activity.app.isWlanOn()) {
				if (!activity.wifiHelper.isHotspotEnabled()) {
					LanJoinScanService.init(activity);
				}

			}
		} else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH")) {
			LanJoinScanService.shutdown();
		} else if (action.equals("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT")) {
			// A request is acted on only if the IP matches a known device. File limit 256 just
			// selects it. Limit 514 selects it, opens TransActivity, broadcasts auto-send and
			// finishes. Any other limit finishes, and at step 259 also opens TransActivity when
			// readySendCount is above 0.
			String ip = intent.getStringExtra("ip");
			JunkItem item = activity.wifiHelper.findDevice(ip);
			if (item != null) {
				if (activity.app.getFileLimit() == 256) {
					activity.onApClicked(item);
				} else if (activity.app.getFileLimit() == 514) {
					activity.onApClicked(item);
					Intent transIntent = new Intent(activity, TransActivity.class);
					activity.startActivity(transIntent);
					activity.broadcastAutoSend();
					activity.finish();
				} else {
					activity.finish();	
				  if(activity.app.getConnectStep()== 259)
					{
						if (activity.app.getReadySendCount()>0) {
							Intent transIntent = new Intent(activity, TransActivity.class);
							activity.startActivity(transIntent);
							activity.broadcastAutoSend();
						}
						activity.finish();	
					}
				}
			}
		} 
		else if(action.equals("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM"))
		{
			activity.finish();
		}
		else if (action.equals("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE")) {
			// The share is ignored while the transfer screen is open or the connect state is 257.
			if (activity.app.isTransScreenOpen())
				return;
			if (activity.app.getConnectState()==257) {
				return;
			}
			// With file limit 256, a non-empty send list is registered as a transfer and a
			// transfer group and announced. TransActivity then opens and this activity finishes
			// even when the list is empty.
			if (activity.app.getFileLimit() == 256) {
				FmLog.printError("new connectionACTION_NOTICE_RCV_SHARE");
				List<String> filesDirs=activity.app.buildSendList(activity.app.getSendItems());
				if(filesDirs!=null&&filesDirs.size()>0)
				{				
					activity.app.addTransfer(filesDirs);
					activity.app.addTransferGroup(filesDirs);	
					activity.app.notifyTransferState(true,filesDirs);
				}	
			Intent transIntent = new Intent(activity, TransActivity.class);
			activity.startActivity(transIntent);
				activity.finish();
			}
		} else if (action.equals("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT")) {
			 // A disconnect is handled only with file limit 256. The peer's view is removed, and
			 // once no connected devices remain the device list is cleared and the state
			 // refreshed.
			 if (activity.app.getFileLimit() == 256) {
				 FmLog.printError("recv disconnect in p2p");
				 String ip = intent.getStringExtra("ip");
				 activity.app.setBackHome(true);
					activity.removePeerView(ip);
				 if (activity.wifiHelper.connectedDevices().size() == 0) {
					 activity.wifiHelper.clearDevices();
					 activity.refreshState();
				 }
			}

		}
	}
	
}
