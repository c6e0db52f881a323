/*
 * Offers two connection options. Each one opens MainTabActivity, stores a connect state and a file
 * limit on the application object, and closes this screen; the back button only closes it.
 * onCreate must assign app and wifiHelper before initViews wires the click listeners, because
 * onClick uses both.
 */
package com.android.flashmemory.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.wifi.WifiHotspotManager;

public class NewConnectSelActivity extends Activity implements
		View.OnClickListener {
	private FlashMemoryApp app;
	private Button backButton;
	private View firstOptionView;
	private ImageView avatarView;
	private TextView nameText;
	private WifiHotspotManager wifiHelper;
	private View secondOptionView;

	private void initViews() {
		this.avatarView = (ImageView) findViewById(R.id.iv_avatar);
		
		// The avatar comes from UserInfoNewActivity.getCurrentAvatar, with groud_icon passed to
		// BitmapCutout alongside it.
		BitmapCutout.applyCutout(this.avatarView,
				R.drawable.groud_icon, UserInfoNewActivity
						.getCurrentAvatar());
		

		firstOptionView = this.findViewById(R.id.rl_option_hotspot);
		firstOptionView.setOnClickListener(this);

		secondOptionView = findViewById(R.id.rl_option_wifi);
		secondOptionView.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.b_back_title);
		backButton.setOnClickListener(this);

		this.nameText = (TextView) this.findViewById(R.id.tv_nickname);
		this.nameText.setText(FlashMemoryApp.getInstance().getUserData().getName());
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity. The hotspot option stores connect state 0 and file limit
		// 259. The Wi-Fi option stores 256 and 258 and also resets the hotspot manager to its
		// default.
		if (this.firstOptionView == view) {
			startActivity(new Intent(this, MainTabActivity.class));
			app.setConnectState(0);
			app.setFileLimit(259);
			this.finish();


		} else if (this.secondOptionView == view) {
			this.startActivity(new Intent(this, MainTabActivity.class));
			app.setConnectState(256);
			app.setFileLimit(258);
			this.wifiHelper.resetToDefault();
			finish();
		} else if (this.backButton == view) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_connect_sel);
		this.app = FlashMemoryApp.getInstance();
		this.wifiHelper = this.app.getP2pManager();
		this.initViews();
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
