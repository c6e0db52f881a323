package com.android.flashmemory.wifi;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Message;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Answers the hidden WifiP2pManager.DialogListener, which is absent from the public API:
 * registerDialogListener hands a proxy of that interface to this handler, and each call goes to
 * the method of the same name below.
 */
class P2pDialogListener implements InvocationHandler {

	final WifiP2pAdmin admin;

	P2pDialogListener(WifiP2pAdmin p2pAdmin) {
		this.admin = p2pAdmin;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(this, args);
	}

	public void onAttached() {
	}

	/**
	 * Acts only when the connect state is 0. It connects to the requesting device and queues
	 * message 1003 to restart P2P 30 s later.
	 */
	public void onConnectionRequested(WifiP2pDevice device,
			WifiP2pConfig config) {
		if (this.admin.app.getConnectState() == 0) {
			admin.connectNow(device.deviceAddress, false);
			Message message = WifiP2pAdmin.handler
					.obtainMessage(1003);
			WifiP2pAdmin.handler.sendMessageDelayed(message,
					30000L);
		}
	}

	public void onDetached(int reason) {
	}

	public void onShowPinRequested(String pin) {
	}
}
