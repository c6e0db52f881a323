/*
 * Handles an incoming NFC NDEF share. It reads a share key, an SSID and a password from the beamed
 * message, records the sender as the P2P manager's device, starts a direct Wi-Fi connection to the
 * SSID and waits in WaitFriendToConfirmActivity. A receiver for join-response and connect-request
 * notices is registered in onCreate and unregistered in onDestroy. Any result from the wait screen
 * ends this activity, after first going home if the result code is 1.
 */
package com.android.flashmemory.activitys;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BackgroundTask;

public class ReceiveShareNdefActivity extends BaseActivity {
	private BackgroundTask joinTask = null;
	FlashMemoryApp app;
	JunkItem shareRecord;

	private void registerNoticeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP");
		intentFilter.addAction("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT");
		this.registerReceiver(this.noticeReceiver, intentFilter);
	}

	private void handleNdefIntent(Intent intent) {
		final FlashMemoryApp app = FlashMemoryApp.getInstance();
		// Only the first NDEF message is read. Records are taken by index 0 to 2, so a message
		// with fewer records throws.
		NdefMessage message = (NdefMessage) intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)[0];
		// Records carry the share key, the SSID and the password in that order
		String shareKey = new String(message.getRecords()[0].getPayload());
		// Payloads are decoded with the platform default charset.
		String ssid = new String(message.getRecords()[1].getPayload());
		String password = new String(message.getRecords()[2].getPayload());
		app.setListener( new AppExistCallback(this, app,shareKey));
		if (ssid != null && password != null) {
			JunkItem shareRecord = new JunkItem();
			shareRecord.setLocation(ssid);
			shareRecord.setKey(password);
			// The password is stored as both the key and the name of the record.
			shareRecord.setName(password);
			shareRecord.setLevel(259);
			app.getP2pManager().setDevice(shareRecord);
			app.setConnectStep(258);
			app.getWifiP2pAdmin().connectDirect(ssid,
					true);
			Intent intentConnect = new Intent(this,
                    WaitFriendToConfirmActivity.class);
			intentConnect.putExtra("WAIT_CONFIRM_FRIEND", shareRecord);
			this.startActivityForResult(intentConnect, 0);
		}

		// These values are set after the wait screen has been started; they match the page one
		// choice in NormalModePageActivity.
		app.setFileLimit(260);
		app.setConnectState(259);
	}

	static void showConfirm(ReceiveShareNdefActivity activity, CharSequence shareName) {
		activity.showConfirmDialog(shareName);
	}

	private BroadcastReceiver noticeReceiver = new ShareNdefReceiver(this);

	private void showConfirmDialog(CharSequence shareName) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.withTitle(shareName);
		builder.withPositiveButton(R.string.text_exit, new ExitDialogListener(this));
		builder.showDialog(R.style.dialogTran, R.layout.dialog_share_confirm);
	}

	/**
	 * The task is kept in joinTask and executed with an empty argument array.
	 */
	public void startJoinTask(JunkItem device, String reply) {
		this.joinTask = new ShareSendTask(this, reply, device);
		this.joinTask.execute(new String[0]);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result finishes this activity; result code 1 also sends the app home first.
		if (resultCode == 1) {
			FlashMemoryApp.getInstance().goHome();
		}

		this.finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = FlashMemoryApp.getInstance();
		// The store and Wi-Fi are prepared, and the receiver is registered, before the NFC intent
		// is handled.
		this.app.initStore();
		this.app.getP2pManager().enableWifi();
		this.registerNoticeReceiver();
		if (this.getIntent() != null
				&& NfcAdapter.ACTION_NDEF_DISCOVERED.equals(this
						.getIntent().getAction())) {
			this.handleNdefIntent(this.getIntent());
			// Clears the intent, so later calls to getIntent return null instead of the NFC
			// intent.
			this.setIntent(null);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration made in onCreate.
		this.unregisterReceiver(this.noticeReceiver);
	}
}
