/*
 * Shows the local address for Wi-Fi invites, initializes the app's file store, and swaps in a
 * bundled QR image when the address contains a specific substring.
 */
package com.android.flashmemory.activitys;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;

class UpdateUrlRunnable implements Runnable {
	
	final InviteByWifiActivity activity;
	
	UpdateUrlRunnable(InviteByWifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
    	StringBuffer sb = new StringBuffer();
		sb.append("http://").append(FlashMemoryApp.getInstance().getLocalIp()).append(":").append(5678).append("/0");
		activity.hintView.setText(sb.toString());
		// init file store
		FlashMemoryApp.getInstance().initStore();
		
		// update QR code image with right url
		if (sb.toString().contains("42.1")) {
			activity.qrImageView.setImageResource(R.drawable.temp_qr_code);
		}
	}

}
