/*
 * A menu screen with three page choices and a profile editor. Each page choice opens
 * MainTabActivity, sets the app's file limit and connect state to a pair of values specific to
 * that choice, and then closes this screen. Page one also registers a P2P ready listener and is
 * only offered when P2P is supported. The avatar and name are reloaded in onResume, so edits made
 * in UserInfoNewActivity appear on return.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.util.BitmapCutout;

public class NormalModePageActivity extends BaseActivity implements OnClickListener {

	private View backView;
	private View pageOneView;
	private View pageTwoView;
	private View pageThreeView;

	private ImageView avatarView;
	private TextView nameView;
	private View editProfileView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_normal_mode);
		this.initViews();
	}

	/**
	 * Passes the default head drawable and the current avatar to BitmapCutout.applyCutout, then
	 * shows the name from the app's user data.
	 */
	private void refreshUser() {
		BaseItem user = FlashMemoryApp.getInstance().getUserData();
		BitmapCutout.applyCutout(avatarView, R.drawable.global_default_head,
				UserInfoNewActivity.getCurrentAvatar());
		nameView.setText(user.getName());
	}

	private void initViews() {
		this.backView = this.findViewById(R.id.btn_multi_tab_back);
		this.pageOneView = this.findViewById(R.id.layout_page_one);
		this.pageTwoView = this.findViewById(R.id.layout_page_two);
		this.pageThreeView = this.findViewById(R.id.layout_page_three);

		this.backView.setOnClickListener(this);
		// Without P2P support, page one is set to GONE, so it takes no layout space and can never
		// be clicked.
		if (FlashMemoryApp.getInstance().isP2pSupported())
			this.pageOneView.setOnClickListener(this);
		else
			this.pageOneView.setVisibility(View.GONE);
		this.pageTwoView.setOnClickListener(this);
		this.pageThreeView.setOnClickListener(this);

		this.avatarView = ((ImageView) findViewById(R.id.img_avatar));
		this.nameView = ((TextView) findViewById(R.id.text_flash_name));
		this.editProfileView = findViewById(R.id.layout_flash_info_get);
		this.editProfileView.setOnClickListener(this);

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
		// Refreshing here rather than in onCreate picks up profile changes made in the activity
		// started for a result below.
		refreshUser();
	}

	/**
	 * Only the page one choice registers P2pReadyListener on the application.
	 */
	private void notifyPageOpened() {
		flashApp.setListener(new P2pReadyListener(this));
	}

	@Override
	public void onClick(View view) {
		if (this.backView == view) {
			this.finish();
		} else if (this.pageOneView == view) {
			this.startActivity(new Intent(this, MainTabActivity.class));
			notifyPageOpened();
			flashApp.setFileLimit(260);
			flashApp.setConnectState(259);
			this.finish();
		} else if (this.pageTwoView == view) {
			this.startActivity(new Intent(this, MainTabActivity.class));
			flashApp.setFileLimit(259);
			flashApp.setConnectState(0);
			this.finish();
		}  else if (this.pageThreeView == view) {
			this.startActivity(new Intent(this, MainTabActivity.class));
			flashApp.setFileLimit(261);
			flashApp.setConnectState(260);
			this.finish();
		}else if (editProfileView == view) {
			// The result is not read in this class; onResume rereads the profile instead.
			startActivityForResult(new Intent(this, UserInfoNewActivity.class), 1);
		}
	}
}
