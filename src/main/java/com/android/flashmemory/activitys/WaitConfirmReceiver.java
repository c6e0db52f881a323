/*
 * Handles broadcasts for WaitFriendToConfirmActivity while it waits for a peer to confirm. A
 * supplicant connect updates the peer's caption with the new IP. A join response finishes the
 * activity on "ok" or shows a matching error dialog. A close action finishes the activity, and the
 * full-seats action or any other action shows an error dialog.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;

/**
 * Receives connection state changes and join responses.
 */
class WaitConfirmReceiver extends BroadcastReceiver {
    final WaitFriendToConfirmActivity activity;
    private JunkItem peer;

    public WaitConfirmReceiver(WaitFriendToConfirmActivity activity, JunkItem peer) {
        this.activity = activity;
        this.peer = peer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiHotspotManager manager = FlashMemoryApp.getInstance().getP2pManager();
        String action = intent.getAction();
        
        if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            // On connect, refreshes the connection info and sets the peer's caption from the new
            // IP address via intToIp.
            if (intent.getBooleanExtra("connected", false)) {
                manager.refreshConnectionInfo();
                // With a null peer only the caption update is skipped; the connection info is
                // still refreshed.
                if (peer != null) {
                    int ipAddress = manager.getIpAddress();
                    peer.setCaption(StringUtils.intToIp(ipAddress));
                }
            }
        } else if (action.equals("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP")) {
            LabeledItem response = FlashMemoryApp.getInstance().getJoinResult();
            JunkItem device = manager.getDevice();
            // Join responses are ignored unless the P2P manager holds a device whose expanded flag
            // is set, which JoinRequestTask sets on a "wait_resp" reply.
            if (device == null || !device.isExpanded())
                return;
            
            // A null join result gets the same generic connect-failure dialog as an unknown label.
            if (response != null) {
                if (response.label.equals("ok")) {
                    activity.finish();
                } else if (response.label.equals("refuse_resp")) {
                    activity.showErrorDialog(activity.getText(R.string.forbidden_connect));
                } else if (response.label.equals("all seats taken")) {
                    activity.showErrorDialog(activity.getText(R.string.full_seats));
                } else {
                    activity.showErrorDialog(activity.getText(R.string.connect_fail_confirm));
                }
            } else {
                activity.showErrorDialog(activity.getText(R.string.connect_fail_confirm));
            }
        } else if (action.equals("com.android.flashmemory.ACTION_CLOSE_WAIT_CONFIRM")) {
            activity.finish();
        } else if (action.equals("com.android.flashmemory.ACTION_POST_MY_USER_DATA_FULLSEATS")) {
            activity.showErrorDialog(activity.getText(R.string.full_seats));
        } else {
            activity.showErrorDialog(activity.getText(R.string.connect_fail_confirm));
        }
    }
}
