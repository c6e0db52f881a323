/*
 * Update screen that shows an upgrade tip and follows a download through ErrorCallback codes. The
 * action button starts AppSettings.checkForUpdate, and onError then switches between the tip,
 * progress and retry views as start, progress, end and error codes arrive. When an error arrives,
 * the wireless-settings row is offered.
 */
package com.android.flashmemory.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.flashmemory.R;
import com.android.flashmemory.util.FmLog;
import com.android.update.ErrorCallback;

public class UpdateActivity extends BaseActivity implements View.OnClickListener,
		ErrorCallback {
	private View settingsRow;
	private TextView tipText;
	private Button actionButton;
	private Button closeButton;
	private TextView progressText;
	/**
	 * Set to 1 when onError receives code 4002.
	 */
	private int downloadError = 0;
	private View progressView;
	/**
	 * Read from the UPGRADE_RESULT extra, or 210 when that extra is absent.
	 */
	private int upgradeResult = 0;
	private String upgradeTip = "";
	private View hintView;

	/**
	 * Tries the wireless settings screen first and falls back to the main settings screen if that
	 * start throws; a failure of the fallback is ignored.
	 */
	private void openWirelessSettings(Context context) {
		Intent intent = (new Intent("/"))
				.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings"));
		intent.setAction("android.intent.action.VIEW");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.Settings"));
			intent.setAction("android.intent.action.VIEW");
			try {
				context.startActivity(intent);
			} catch (Exception e1) {
				e.toString();
			}
			e.toString();
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		// 1000 shows the progress view, 1002 carries the percentage as its message, 1001 relabels
		// the button to install, and 4002 offers a retry and the settings row; other codes are
		// ignored.
		switch (errorCode) {
		case 1001:
			FmLog.info("need update DOWNLOAD_END:" + errorCode);
			actionButton.setText(R.string.btn_install);
			break;
		case 1002:
			FmLog.info("need update DOWNLOAD_PROGRESS :" + message + "%");
			progressText.setText(getText(R.string.download_progress) + ":"
					+ message + "%");
			break;
		case 1000:
			FmLog.info("need update DOWNLOAD_START:" + errorCode);
			tipText.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.INVISIBLE);
			break;
		case 4002:
			FmLog.info("download error :" + message);
			downloadError = 1;
			actionButton.setText(R.string.btn_download_again);
			settingsRow.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.INVISIBLE);

			break;
		default:
			break;
		}
	}

	/**
	 * Back is ignored, so the close button is the only way out of this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		if (v == settingsRow) {
			openWirelessSettings(this);
		} else if (v == actionButton) {
			// The settings row is hidden before a retry and shown again only by another 4002
			// error.
			settingsRow.setVisibility(View.INVISIBLE);
			AppSettings.checkForUpdate(this);
		} else if (v == closeButton) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_layout);

		Intent intent = getIntent();
		upgradeResult = intent.getIntExtra("UPGRADE_RESULT", 210);
		upgradeTip = intent.getStringExtra("UPGRADE_TIP");

		tipText = (TextView) findViewById(R.id.tip_text);
		settingsRow = findViewById(R.id.layout_wireless_settings);
		actionButton = (Button) findViewById(R.id.install_button);
		closeButton = (Button) findViewById(R.id.exit_button);
		progressView = findViewById(R.id.progress_layout);
		progressText = (TextView) findViewById(R.id.download_text);

		actionButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		settingsRow.setOnClickListener(this);
		tipText.setText(upgradeTip);
		// onError hides this view when the download starts.
		hintView = findViewById(R.id.part4);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
