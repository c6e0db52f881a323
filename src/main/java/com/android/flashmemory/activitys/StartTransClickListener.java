/*
 * Click listener that registers a fixed, checked peer entry built from literal subtitle, caption
 * and name values with the P2P manager, then opens TransActivity. finish() removes this activity,
 * so Back does not return to it.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.view.View;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.JunkItem;

class StartTransClickListener implements View.OnClickListener {
	
	final NewConnectionActivity activity;

	StartTransClickListener(NewConnectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		JunkItem peer = new JunkItem();
		peer.setSubtitle("1233211234567");
		peer.setCaption("10.10.10.101");
		peer.setName("MYtrans");
		peer.setChecked(true);
		FlashMemoryApp.getInstance().getP2pManager().addDevice(peer);
		Intent intent = new Intent(activity, TransActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
