/*
 * Turns Wi-Fi P2P framework broadcasts into actions on the P2P admin and the app. It reports P2P
 * becoming enabled, requests connection or group info when a link forms, and restarts P2P when a
 * link drops during discovery. The admin's discovering flag decides which reaction applies. The
 * admin is also the listener for the info requests, so their results arrive there.
 */
package com.android.flashmemory.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.activitys.MainTabActivity;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.wifi.WifiP2pAdmin;

public class WifiP2pReceiver extends BroadcastReceiver {

	private WifiP2pManager p2pManager;
	private Channel p2pChannel;
	private FlashMemoryApp app;
	private WifiP2pAdmin p2pAdmin;
	private P2pStateListener listener;

	/**
	 * The manager and channel are read from the admin once here, and these same references are
	 * used for every later request.
	 */
	public WifiP2pReceiver(FlashMemoryApp app, WifiP2pAdmin p2pAdmin, P2pStateListener listener) {
		this.p2pManager = p2pAdmin.getP2pManager();
		this.p2pChannel = p2pAdmin.getChannel();
		this.app = app;
		this.p2pAdmin = p2pAdmin;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			FmLog.info("P2P WIFI_P2P_STATE_CHANGED_ACTION");
			// A missing state extra counts as disabled. The listener is told only on ENABLED while
			// discovery is not running.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
			FmLog.debug("P2P wifi p2p state = "+state);
			if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED){
				if(!p2pAdmin.getDiscovering()) {
					listener.onP2pEnabled();
				}
			}
		} else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
			FmLog.info("P2P WIFI_P2P_DISCOVERY_CHANGED_ACTION");
			int discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
			FmLog.debug("P2P wifi p2p discovery state = "+discoveryState);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			FmLog.info("P2P  WIFI_P2P_PEERS_CHANGED_ACTION");
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			FmLog.info("P2P WIFI_P2P_CONNECTION_CHANGED_ACTION");
			
			NetworkInfo networkInfo = intent.getParcelableExtra(
					WifiP2pManager.EXTRA_NETWORK_INFO);
			
			FmLog.info("P2P wifi p2p networkInfo state = "+networkInfo.getState());
			
			// A connected link outside discovery initializes the store before requesting
			// connection info. During discovery, a link that is neither connected nor connecting
			// restarts P2P. Any other combination only logs.
			if(!p2pAdmin.getDiscovering() && networkInfo.isConnected()) {
				//connected, request connect info
				app.initStore();
				p2pManager.requestConnectionInfo(p2pChannel, p2pAdmin);
			} else if(p2pAdmin.getDiscovering() && !networkInfo.isConnectedOrConnecting()) {
				//disconnected
				app.restartP2p();
			}
			
			
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			FmLog.info("P2P  NETWORK_STATE_CHANGED_ACTION");
			NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			netInfo.isConnected();
			
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			// The this-device extra is stored on the admin, and its address becomes the user data
			// id. A CONNECTED status stops the keep-alive, cancels the admin's scheduled messages
			// and requests group info.
			p2pAdmin.thisDevice = (WifiP2pDevice) intent.getParcelableExtra(
					WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			FmLog.info("P2P  WIFI_P2P_THIS_DEVICE_CHANGED_ACTION  state = "+p2pAdmin.thisDevice.status);
			app.getUserData().setId(p2pAdmin.thisDevice.deviceAddress);
			if(p2pAdmin.thisDevice.status == WifiP2pDevice.CONNECTED) {
				MainTabActivity.stopKeepAlive();
				p2pAdmin.cancelScheduledMessages();
				p2pManager.requestGroupInfo(p2pChannel, p2pAdmin);
			}
		}
	}

}
