/*
 * Shows one image group from the shared ImagePage as a gallery, opening at a given position and
 * displaying the group name with how many of its images are selected. The intent must carry
 * "position" and "groupPosition" extras. items is the same list object held by the fragment's
 * group, not a copy made here. The confirm button closes this screen and hands over to the tab
 * activity's connect flow.
 */
package com.android.flashmemory.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.ImageGroup;
import com.android.flashmemory.media.ImageItem;
import com.android.flashmemory.views.MyGallery;

import java.util.Iterator;
import java.util.List;

public class PicDetailActivity extends BaseActivity implements OnClickListener, OnItemSelectedListener {

	private TextView titleText;
	private TextView countText;
	private Button prevButton;
	private Button confirmButton;
	private View shareGroup;
	List items = null;
	MyGallery gallery = null;
	private int position = 0;
	private int groupPosition = 0;
	FlashMemoryApp app;
	ImagePage fragment = null;
	LayoutInflater inflater;
	private String title = null;
	ImageView photoView;

	private void initViews() {
		this.prevButton = ((Button) findViewById(R.id.btn_prev_page));
		this.confirmButton = ((Button) findViewById(R.id.btn_action_finish));

		this.prevButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.photoView = (ImageView) this.findViewById(R.id.img_album_detail);
		this.titleText = (TextView) findViewById(R.id.txt_title_select);
		this.countText = (TextView) this.findViewById(R.id.text_flash_overall);
		// The button reads "next step" when a device is already connected, and the create prompt
		// otherwise.
		if (this.app.getP2pManager().connectedDevices() != null
				&& this.app.getP2pManager().connectedDevices().size() != 0) {
			this.confirmButton.setText(R.string.text_next_step);
		} else {
			this.confirmButton.setText(R.string.text_share_prompt_create);
		}
		this.updateCounter();
	}

	/**
	 * Counts the selected images and shows them against the total; for example, 3 selected out of
	 * 10 gives "(3/10)".
	 */
	final void updateCounter() {
		int selected = 0;
		Iterator iterator = this.items.iterator();
		while (iterator.hasNext()) {
			ImageItem item = (ImageItem) iterator.next();
			if (item.isSelected()) {
				selected++;
			}
		}

		int total = this.items.size();
		this.titleText.setText(this.title);
		this.countText.setText("(" + selected + "/" + total + ")");
	}

	public void onClick(View view) {
		if (view == this.prevButton) {
			this.finish();
		} else if (view == this.confirmButton) {
			// This screen finishes before onConnectClick is called on the fragment's tab activity.
			this.finish();
			this.fragment.tabActivity.onConnectClick();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pic_detail);
		this.shareGroup = findViewById(R.id.layout_net_connect);
		this.inflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.app = FlashMemoryApp.getInstance();
		// The ImagePage is obtained from the application through getShakeSensor.
		this.fragment = this.app.getShakeSensor();
		this.position = this.getIntent().getExtras().getInt("position");
		this.groupPosition = this.getIntent().getExtras().getInt("groupPosition");
		// items must be set before initViews, because updateCounter iterates over it.
		this.items = ((ImageGroup) this.fragment.groups.get(this.groupPosition)).images;
		this.title = ((ImageGroup) this.fragment.groups.get(this.groupPosition)).name;
		this.initViews();
		this.gallery = ((MyGallery) findViewById(R.id.img_gallery));
		this.gallery.setOnItemSelectedListener(this);
		this.gallery.setTouchUpListener(new PicDetailReadyListener(this));
		gallery.setAdapter(new PicGalleryAdapter(this));
		// The start position is applied after the adapter is set, so the gallery has items to
		// select.
		gallery.setSelection(this.position);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Gallery selection changes do nothing here.
	 */
	public void onItemSelected(AdapterView adapter, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView adapter) {
	}
}
