/*
 * Shows a Wi-Fi invitation screen: it starts a hotspot named with a fixed string through the P2P
 * manager, shows that string as the code and inside the formatted explanation, and schedules
 * UpdateUrlRunnable after six seconds. When destroyed it releases the application's store and puts
 * the P2P manager back into air mode.
 */
package com.android.flashmemory.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;

public class InviteByWifiActivity extends BaseActivity implements
		View.OnClickListener {
	private Button closeButton;
	private TextView messageView;
	private TextView codeView;
	TextView hintView;
	ImageView qrImageView;

	private void initViews() {
		closeButton = ((Button) findViewById(R.id.wifi_direct_close_btn));
		closeButton.setOnClickListener(this);

		messageView = ((TextView) findViewById(R.id.invite_message));
		codeView = ((TextView) findViewById(R.id.invite_code));
		hintView = ((TextView) findViewById(R.id.invite_url));
		qrImageView = ((ImageView) findViewById(R.id.qr_image));

		showInviteCode();
	}

	private void showInviteCode() {
		FlashMemoryApp.getInstance().getP2pManager()
				.startHotspot("MYTRANS-INVIT");
		// The delayed runnable is posted on hintView, so it runs on the UI thread after the
		// hotspot has had time to start.
		hintView.postDelayed(new UpdateUrlRunnable(this), 6000L);
		codeView.setText("MYTRANS-INVIT");

		String desc = String.format(
				getText(R.string.explain_by_wifi).toString(),
				new Object[] { "MYTRANS-INVIT" });

		messageView.setText(desc);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.wifi_direct_close_btn:
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wifi_invite);

		initViews();
	}

	@Override
	protected void onDestroy() {
		FlashMemoryApp.getInstance().releaseStore();
		FlashMemoryApp.getInstance().getP2pManager().enterAirMode();
		super.onDestroy();
	}
}
