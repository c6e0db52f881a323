/*
 * Callback that WifiP2pReceiver invokes when Wi-Fi P2P becomes enabled outside discovery.
 */
package com.android.flashmemory.receivers;

public interface P2pStateListener {

	void onP2pEnabled();
	
}
