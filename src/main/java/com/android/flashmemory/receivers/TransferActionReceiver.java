/*
 * Routes the app's custom broadcast actions, and Wi-Fi network-state and scan-result broadcasts,
 * to the main tab activity, the application object and the hotspot manager. onReceive compares the
 * action against a fixed chain of strings and runs at most one branch. Several branches return
 * early while the transfer or connect screen is open. Connection state is shared rather than kept
 * here: connect state, connect step and file limit live in FlashMemoryApp, and the selected device
 * and connected list live in WifiHotspotManager. Transfer progress branches update HistoryItem
 * objects found by task id and then call notifyTransferState.
 */
package com.android.flashmemory.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.activitys.MainTabActivity;
import com.android.flashmemory.activitys.TransActivity;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.TransferGroupMatch;
import com.android.flashmemory.storage.ConnectionStore;
import com.android.flashmemory.storage.HistoryStore;
import com.android.flashmemory.services.LanJoinScanService;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;

import java.io.File;
import java.util.List;

/**
 * Keeps no state of its own between broadcasts, so every branch works only from the intent extras
 * and the three shared collaborators.
 */
public class TransferActionReceiver extends BroadcastReceiver {
    private WifiHotspotManager wifiAdmin;
    private MainTabActivity mainActivity;
    private FlashMemoryApp app;

    /**
     * All three arguments are stored as given and dereferenced without null checks in onReceive,
     * so none may be null for the actions that use them.
     */
    public TransferActionReceiver(WifiHotspotManager wifiAdmin,
    		MainTabActivity mainActivity, FlashMemoryApp app) {
        this.wifiAdmin = wifiAdmin;
        this.mainActivity = mainActivity;
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, since equals is called on it directly.
        String action = intent.getAction();

        if (action.equals("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT")) {
            String ip = intent.getStringExtra("ip");
            // Nothing happens when no known device matches the ip extra.
            JunkItem device = wifiAdmin.findDevice(ip);        

            if (device != null) {
                int userType = device.getLevel();
                // Levels 259 and 261 stop the keep-alive and remove the device's saved connection
                // by its location. Any other level instead stops P2P, and schedules the delayed
                // shake only when the transfer screen is open and no devices are connected yet.
                if(userType == 259
                		|| userType == 261) {
                    MainTabActivity.stopKeepAlive();
                    app.playSound();
                    // A null description marks the device checked and reports the send as
                    // finished; otherwise a file is sent. Either way the task is then started with
                    // message "ok".
                    if(device.getDescription() == null) {
                        device.setChecked(true);
                        mainActivity.onSendFinished(device, Boolean.valueOf(true));
                    } else {
                        mainActivity.sendFile(device);
                    }

                    mainActivity.startTaskWithMessage(device, "ok");
                    //remove from store
                    ConnectionStore.getInstance(mainActivity.getApplicationContext()).removeConnection(device.getLocation());
                    // Only this path closes the wait-for-confirm screen; the other level branch
                    // sends no close broadcast.
                    Intent i = new Intent("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM");
                    mainActivity.sendBroadcast(i);
                } else {
                	if(app.isTransScreenOpen()) {
                		if(wifiAdmin.connectedDevices().size() == 0) {
                			mainActivity.scheduleDelayedShake();
                		}
                	}
                    app.stopP2p();
                    app.playSound();
                    if(device.getDescription() == null) {
                        device.setChecked(true);
                        mainActivity.onSendFinished(device, Boolean.valueOf(true));
                    } else {
                        mainActivity.sendFile(device);
                    }
                    mainActivity.startTaskWithMessage(device, "ok");
                }
            }
        } else if (action.equals("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP")) {
            // The join result is read from the app, not from intent extras. When it is null the
            // label handling is skipped, but the close broadcast at the end still goes out.
            LabeledItem msgItem = app.getJoinResult();
            JunkItem device = wifiAdmin.getDevice();

            // These cases return before the close broadcast, so a waiting screen stays open.
            if (device == null || !device.isExpanded() || app.isConnectScreenOpen()) {
                return;
            }

            if(null != msgItem) {
                if (msgItem.label.equals("ok")) {
                    MainTabActivity.stopKeepAlive();
                    mainActivity.refreshButtonText();
                    // On "ok", the selected device copies the name, type, description, subtitle
                    // and lock flag of the item in the join result.
                    device.setName(msgItem.item.getName());
                    device.setType(msgItem.item.getType());
                    device.setDescription(msgItem.item.getDescription());
                    device.setSubtitle(msgItem.item.getSubtitle());
                    device.setLocked(msgItem.item.isLocked());

                    app.playSound();
                    // A description of at most 3 characters counts as nothing to send: "abc"
                    // (length 3) marks the device checked, while "abcd" sends a file. On the
                    // checked path, connect state 258 opens TransActivity and sets file limit 256
                    // instead of reporting the send as finished.
                    if (device.getDescription() == null ||
                    		device.getDescription().length() <= 3) {
                        device.setChecked(true);

                        if(app.getConnectState() == 258){
                        	Intent intentTrans = new Intent(mainActivity, TransActivity.class);
                        	mainActivity.startActivity(intentTrans);
                        	app.setFileLimit(256);
                        } else {
                        	mainActivity.onSendFinished(device, Boolean.valueOf(true));
                        }
                    } else {
                    	mainActivity.sendFile(device);
                    }

                    app.setConnectState(app.getConnectState());

                    // Connect state 257 opens TransActivity whether or not a file was sent.
                    if(app.getConnectState() == 257) {
                    	Intent intentTrans = new Intent(mainActivity, TransActivity.class);
                    	mainActivity.startActivity(intentTrans);
                    }
                    
    				app.setHintShown(true);
                } else if (msgItem.label.equals("refuse_resp")) {
                    app.setConnectStep(0);
                    wifiAdmin.setDevice(null);
                } else if (msgItem.label.equals("all seats taken")) {
                    app.setConnectStep(0);
                    wifiAdmin.setDevice(null);
                } else {
                    app.setConnectStep(0);
                    wifiAdmin.setDevice(null);
                }
            }
            
            Intent i = new Intent("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM");
            mainActivity.sendBroadcast(i);
        } else if (action.equals("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT")) {
            String ip = intent.getStringExtra("ip");

            app.setBackHome(true);

            // With the hotspot on, only the disconnecting ip is deselected. With it off, connect
            // state, connect step and selected device reset to 0, 0 and null.
            if(wifiAdmin.isHotspotEnabled()) {
                mainActivity.updateSelectedItem(ip, false);
            } else {
            	app.setConnectState(0);
                app.setConnectStep(0);
                wifiAdmin.setDevice(null);
            }

            // The device list is cleared only once no connected devices remain.
            if(wifiAdmin.connectedDevices().size() == 0) {
            	wifiAdmin.clearDevices();
            }
            
            if(app.getFileLimit() == 260) {
            	FmLog.printError("recv disconnect in p2p");
            }
            
            // Under file limit 512, a DISCONNETCT_USER_TYPE of 259 or 261 finishes the activity
            // and skips the button refresh. Any other type, including the -1 default when the
            // extra is missing, restarts P2P and broadcasts a LAN search start, but only while the
            // hotspot is off.
            if(app.getFileLimit() == 512){
            	int usertype = intent.getIntExtra("DISCONNETCT_USER_TYPE", -1);
            	if(usertype == 261 || usertype == 259) {
            		FmLog.printError("recv disconnect in p2p");
            		mainActivity.finish();
            		return;
            	}else if (!wifiAdmin.isHotspotEnabled()) {
            	    app.restartP2p();
            	    Intent i = new Intent().setAction("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH");
            	    app.sendBroadcast(i);
            	}
            }

            mainActivity.refreshButtonText();
            
        } else if (action.equals("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE")) {
            // Returning here also skips tryStartDownload, not just the transfer-list steps.
            if (app.isTransScreenOpen())
                return;

            FmLog.printError("MAINTABACTION_NOTICE_RCV_SHARE");
            // The list is added both as transfers and as a transfer group before the state
            // notification. A null or empty list skips all of that, yet tryStartDownload below
            // still runs.
            List transferLists = app.buildSendList(app.getSendItems());
            if (transferLists != null && transferLists.size() > 0) {
                app.addTransfer(transferLists);
                app.addTransferGroup(transferLists);
                app.notifyTransferState(true, transferLists);
                // The device key is the peer IP of the last send item, which must be a MediaFile.
                // findDevice must find that device, since isEnabled is called on the result.
                // Clearing the enabled flag stops TransActivity from opening again for this
                // device.
                JunkItem device = wifiAdmin.findDevice(
                        ((MediaFile) app.getSendItems().get(app.getSendItems().size() - 1)).getPeerIp());
                if (device.isEnabled()) {
                    Intent tmpIntent = new Intent(mainActivity, TransActivity.class);
                    mainActivity.startActivity(tmpIntent);
                    device.setEnabled(false);
                }
            }

            app.tryStartDownload();
        } else if (action.equals("com.android.flashmemory.intent.ACTION_SENSOR_SEND_TYPE")) {

        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // Ignored while the connect screen is open. Network info must be present, since its
            // state is read without a check.
            if(app.isConnectScreenOpen()){
                return;
            }
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
            if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)
                    && !mainActivity.isSharePlay()) {        
                JunkItem device = wifiAdmin.getDevice();

                if (device != null) {
                    wifiAdmin.refreshConnectionInfo();
                    // The connection info is refreshed first so the IP used for the caption is
                    // read after the refresh.
                    device.setCaption(StringUtils.intToIp(wifiAdmin.getIpAddress()));

                    // The transfer starts only when the device's location string equals the BSSID
                    // extra. A null location never matches.
                    if (device.getLocation() != null &&
                            device.getLocation().equals(bssid)) {
                        app.addWifiPeer(device);
                        app.syncWifiState();
                        // Passes the device's own level as the type argument, unlike the
                        // P2P-connected branch, which always passes 259.
                        mainActivity.startTransfer(device, app.getUserData(), device.getLevel());
                    }
                }
            }
        } else if (action.equals("com.android.flashmemory.intent.ACTION_UPDATE_CONNCT_LIST")) {

        } else if (action.equals("com.android.flashmemory.intent.ACTION_BT_INVITE_START")) {

        } else if (action.equals("com.android.flashmemory.intent.ACTION_WIFI_INVITE_OK")) {

        } else if (action.equals("com.android.flashmemory.intent.ACTION_CREATE_AP")) {

        } else if (action.equals("com.android.flashmemory.intent.ACTION_AP_DISABLE")) {
            wifiAdmin.clearDevices();
            mainActivity.refreshButtonText();
        }else if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        	// Acts only when the guide_trans preference is true (default false). The hint waits
        	// 6000 ms under file limit 512 and 2000 ms otherwise. In test mode the scan result at
        	// index 0 is also connected.
        	if(app.getBoolPref("guide_trans", false)) {
        		mainActivity.refreshButtonText();
        		if(app.getFileLimit() == 512) {
        			mainActivity.scheduleGuideHint(6000l);
        		} else {
        			mainActivity.scheduleGuideHint(2000l);
        		}
        		if(app.isTestMode())
        		wifiAdmin.connectScanResult(0);
        	}
        } else if (action.equals("com.android.flashmemory.ACTION_CLEAN_SELECT_SHAREDATA")) {
            mainActivity.refreshAllPages();
        } else if (action.equals("com.android.flashmemory.ACTION_BACK_HOME")) {
            mainActivity.finish();
        } else if (action.equals("com.android.flashmemory.intent.ACTION_UPDATE_RECV_OFFSET")) {
        	// Updates are dropped while the transfer screen is open or connect state is 257. A
        	// missing taskid extra defaults to 0, and an unknown id changes nothing.
        	if(app.isTransScreenOpen() || app.getConnectState() == 257)
        		return;
            long taskId = intent.getLongExtra("taskid", 0);
            String speed = intent.getStringExtra("speed");
            long offset = intent.getLongExtra("offset", 0);

            HistoryItem tmpItem = app.findTransferById(taskId);
            if(tmpItem != null) {
                tmpItem.setTransferred(offset);
                tmpItem.setSpeed(speed);
            }
        } else if (action.equals("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE")) {
        	if(app.isTransScreenOpen())
        		return;
            long taskId = intent.getLongExtra("taskid", 0);
            int state = intent.getIntExtra("state", 0);
            String fileName = intent.getStringExtra("filepath");
            // The group is dereferenced without a check, so the task id must belong to a group
            // added earlier, as the share branch does through addTransferGroup.
            TransferGroupMatch group = app.findTransferGroup(taskId);
            final HistoryItem tmpItem = group.getSource();
            List transferList = group.getItems();
            if(tmpItem != null) {
                tmpItem.setState(state);
                // The path is replaced only when the filepath extra is present; otherwise the item
                // keeps its previous path.
                if(fileName != null)
                	tmpItem.setPath(fileName);
                
                // State 2 saves the history item and adds its size to the stored bytes. State 3
                // saves it and deletes the "<filepath>.tmp" file beside it, when a path is given.
                if(state == 2) {
                    HistoryStore.getInstance(mainActivity.getApplicationContext()).addHistory(tmpItem);
                    app.addUseCount();
                    app.addStoredBytes(tmpItem.getSize());
                } else if(state == 3) {
                    HistoryStore.getInstance(mainActivity.getApplicationContext()).addHistory(tmpItem);
                    if(fileName != null)
                    	new File(fileName + ".tmp").delete();
                }

                // Runs for every state, including those other than 2 and 3 that are not saved to
                // history.
                app.notifyTransferState(true, transferList);
            }
        } else if(action.equals("com.android.flashmemory.intent.ACTION_DELETE_SELE_FILE")) {
        	String filePath = intent.getStringExtra("filepath");
        	String stype = intent.getStringExtra("stype");
        	// The dispatched MediaFile carries only the stype extra, stored as artist, and the
        	// path; these are all the deselection receives.
        	MediaFile deselected = new MediaFile();
        	deselected.setArtist(stype);
        	deselected.setPath(filePath);
        	mainActivity.onItemDeselectedDispatch(deselected);
        } else if (action.equals("com.android.flashmemory.ACTION_SHARE_RECEIVE_HIDDEN")) {
            // The activity is marked busy before it is finished.
            mainActivity.setBusy(true);
            mainActivity.finish();
        } else if(action.equals("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE")) {
        	mainActivity.refreshButtonText();
        } else if(action.equals("com.android.flashmemory.ACTION_P2P_CONNECTED")) {
        	// With a selected device, it is added as a Wi-Fi peer both before and after the ip
        	// caption is set, and the transfer starts only when the ip extra exists. Otherwise the
        	// P2P admin's connected peer becomes the selected device, but only when both the peer
        	// and the ip are present. Intent extras must exist, since getExtras() is dereferenced
        	// directly.
        	JunkItem device = wifiAdmin.getDevice();
        	if(device != null) {
            	app.addWifiPeer(device);
				String ipString = intent.getExtras().getString("ip");
				if (ipString != null) {
					device.setCaption(ipString);
					app.addWifiPeer(device);
					mainActivity.startTransfer(device, app.getUserData(), 259);
				}
        	} else {
				JunkItem peer = app.getWifiP2pAdmin().getConnectedPeer();
				String ipString = intent.getExtras().getString("ip");
				if (ipString != null && peer != null) {
					peer.setCaption(ipString);
					wifiAdmin.setDevice(peer);
					app.addWifiPeer(peer);
					mainActivity.startTransfer(peer, app.getUserData(),
							259);
				}
        	}
        } else if(action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_NEW_AP")) {
        	mainActivity.refreshButtonText();
        } else if(action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_DEL_AP")) {
        	mainActivity.refreshButtonText();
        } else if(action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_NOTICE")) {
        	// Both the LAN notice and the LAN clear take effect only under file limit 261.
        	if(app.getFileLimit() == 261)
        		mainActivity.showDisconnectDialog();
        } else if(action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_CLEAR_AP")) {
        	if(app.getFileLimit() == 261) {
            	// The P2P manager's devices are cleared before the file adapter reloads.
            	app.getP2pManager().clearDevices();
            	mainActivity.getFileAdapter().reload();
        	}
        } else if (action.equals("com.android.flashmemory.intent.ACTION_AUTO_SEND_SEL")) {
            mainActivity.scheduleDelayedShake();
        } else if (action.equals("com.android.flashmemory.intent.ACTION_CANCEL_SEND_SEL")) {
            mainActivity.resetSelection();
        } else if (action.equals("com.android.flashmemory.intent.ACTION_NO_STORAGE")) {
        	if(app.isTransScreenOpen())
        		return;
            app.showConnectDialog(mainActivity);
        } else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_DISCON_AP")) {
            // The hint comes from the TAG_LAN_DISCON_AP_NOTICE extra. It is scheduled 1000 ms out,
            // after the step and selected device are reset.
            String hint = intent.getStringExtra("TAG_LAN_DISCON_AP_NOTICE");
            app.setConnectStep(0);
            wifiAdmin.setDevice(null);
            mainActivity.refreshButtonText();
            mainActivity.scheduleHint(hint, 1000L);
        } else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_STOP_SEARCH")) {
            LanJoinScanService.shutdown();
        } else if (action.equals("com.android.flashmemory.ACTION_NOTICE_LAN_START_SEARCH")) {
            // The scan starts only with WLAN on and the hotspot off, the same hotspot condition
            // the disconnect branch checks before broadcasting this action.
            if(app.isWlanOn() && !wifiAdmin.isHotspotEnabled()) {
                LanJoinScanService.init(context);
            }
        } else if (action.equals("com.android.flashmemory.ACTION_TRANS_TASK_STARTED")) {
            mainActivity.startScanAnim();
        } else if (action.equals("com.android.flashmemory.ACTION_TRANS_TASK_END")) {
            mainActivity.stopScanAnim();
        } else if (action.equals("com.android.flashmemory.ACTION_NOTICE_CONNECT_STEP_CHANGED")) {
            // A missing newStep extra yields -1 and is ignored. Any other value, including 0, is
            // passed on.
            int state = intent.getIntExtra("newStep", -1);
            if(state != -1) {
                mainActivity.onStateChanged(state);
            }
        }
    }
}
