/*
 * A horizontal sliding panel with two tabs: a file list backed by WifiListAdapter and a group list
 * backed by RecordListAdapter. After the first layout it sits off screen with only a 10px strip
 * showing. refresh chooses which tabs and lists to show from the two adapters' counts, fades or
 * hides the whole panel when both are empty, and recomputes the send summary. While no device is
 * connected, newly listed files trigger a short-lived popup tip. fileAdapter stays null until
 * setMainTabActivity runs, so that call is needed before files can appear.
 */
package com.android.flashmemory.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.adapter.RecordListAdapter;
import com.android.flashmemory.adapter.WifiListAdapter;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.util.StringUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class Panel extends LinearLayout {
	private ImageView fileIcon;
	private View contentView;
	private View handleLeft;
	private ListView fileList;
	private View filledPanel;
	private View emptyView;
	private ImageLoader scrollHelper;
	private ListView groupList;
	private RecordListAdapter groupAdapter;
	private View topPanel;
	private View bottomBar;
	private TextView userNameText;
	private TextView emptyHintText;
	private TextView selectedSummaryText;

	private Button sendButton;
	private ImageView arrowUp;
	private TextView countLabel;
	private TextView groupCountText;
	private int panelWidth;
	int offsetX;
	boolean hidden = true;
	/**
	 * Decides which list is shown when both tabs have items; the panel starts on the file tab.
	 */
	int selectedTab = R.id.layout_file_tab;
	MainTabActivity mainTab;
	private ImageView avatarImage;

	private Context context;
	PopupWindow tipPopup;

	/**
	 * Becomes true only after the first layout, so showTip does nothing before the panel has a
	 * measured width and position.
	 */
	private boolean ready = false;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.handleLeft = findViewById(R.id.handle_left);
		this.contentView = findViewById(R.id.content_panel);
		// The content and handle views are removed and re-added so that the content comes first
		// and the handle second in the horizontal layout, whatever the XML order.
		this.removeView(this.handleLeft);
		this.removeView(this.contentView);
		this.addView(this.contentView);
		this.addView(this.handleLeft);
		this.emptyView = findViewById(R.id.layout_user_content_empty);
		this.avatarImage = ((ImageView) findViewById(R.id.img_avatar_empty));
		BitmapCutout.applyCutout(this.avatarImage, R.drawable.global_default_head,
				UserInfoNewActivity.getCurrentAvatar());
		this.userNameText = ((TextView) findViewById(R.id.text_flash_name_empty));
		this.userNameText.setText(FlashMemoryApp.getInstance().getUserData().getName());
		this.emptyHintText = ((TextView) findViewById(R.id.text_hint_empty));
		this.filledPanel = findViewById(R.id.layout_user_content_filled);
		this.selectedSummaryText = ((TextView) findViewById(R.id.text_hint_filled));
		this.sendButton = ((Button) findViewById(R.id.btn_send_action));
		this.sendButton.setOnClickListener(new PanelClearListener(this));
		this.topPanel = findViewById(R.id.layout_file_tab);
		// The same touch listener is shared by both tabs and both lists.
		this.topPanel.setOnTouchListener(this.touchListener);
		this.bottomBar = findViewById(R.id.layout_group_tab);
		this.bottomBar.setOnTouchListener(this.touchListener);
		this.arrowUp = ((ImageView) findViewById(R.id.img_arrow_file_tab));
		this.countLabel = ((TextView) findViewById(R.id.txt_file_size_tab));
		this.fileIcon = ((ImageView) findViewById(R.id.img_file_tab));
		this.groupCountText = ((TextView) findViewById(R.id.txt_group_count_tab));
		this.fileList = ((ListView) findViewById(R.id.list_file));
		this.fileList.setOnTouchListener(this.touchListener);
		this.groupList = ((ListView) findViewById(R.id.list_group));
		// This ImageLoader serves both as the group list's scroll listener and as the adapter's
		// loader.
		this.scrollHelper = new ImageLoader(0, this.groupList, true);
		this.groupList.setOnTouchListener(this.touchListener);
		this.groupAdapter = new RecordListAdapter(this.getContext(), this.scrollHelper,
                R.layout.panel_user_item, new PanelResetCallback(this));
		this.groupList.setAdapter(this.groupAdapter);
		this.groupList.setOnScrollListener(this.scrollHelper);
		// At this point fileAdapter is still null, so refresh takes its last branch: it clears
		// selectedNames and shows the group view unfilled.
		this.refresh();
	}

	/**
	 * Clamps value into the range min to max; for example, clamp(-50, -40, 0) returns -40.
	 */
	final float clamp(float value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	/**
	 * Runs a 100 ms slide to the given offset, restores full alpha, and hands the target offset to
	 * PanelSlideAnimatorListener.
	 */
	private void animateTo(float offsetX) {
		(ViewPropertyAnimator.animate(this).translationX(offsetX)).alpha(1f).setDuration(100l).setListener(new PanelSlideAnimatorListener
				(this, offsetX));
	}

	static void slideTo(Panel panel, float offsetX) {
		panel.animateTo(offsetX);
	}

	private void showTip(String tip) {
		if (ready)
			try {
				// Only one tip is shown at a time; a showing popup is dismissed before a new one
				// is built.
				if (this.tipPopup != null && this.tipPopup.isShowing()) {
					this.tipPopup.dismiss();
					this.tipPopup = null;
				}

				TextView messageText = new TextView(this.context);
				messageText.setText(tip);
				messageText.setGravity(Gravity.CENTER);
				messageText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				messageText.setSingleLine(true);
				// The text is kept to one line of at most half the screen width and is ellipsized
				// in the middle.
				messageText.setMaxWidth(DensityHelper.getInstance(this.getContext()).getScreenWidth() / 2);
				messageText.setTextColor(this.getResources().getColor(R.color.color_white));
				messageText.setShadowLayer(3, 3, 3, this.getResources().getColor(R.color.color_stoken));
				messageText.setPadding(0, 13, 0, 0);
				messageText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				LinearLayout container = new LinearLayout(this.context);
				container.addView(messageText);
				container.setOrientation(LinearLayout.HORIZONTAL);
				container.setGravity(Gravity.CENTER_HORIZONTAL);
				container.setOnClickListener(new DismissPopupListener(this));

				this.tipPopup = new PopupWindow(this.context);
				this.tipPopup.setContentView(container);
				if (this.isOpened()) {
					this.tipPopup.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.panel_tip_popu));
				} else {
					this.tipPopup.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.panel_tip_popu_down));
				}

				this.tipPopup.setWidth(DensityHelper.getInstance(this.getContext()).getScreenWidth() / 2);
				this.tipPopup.setHeight(90);
				this.tipPopup.setFocusable(true);
				this.tipPopup.setTouchable(true);
				this.tipPopup.setOutsideTouchable(true);
				this.tipPopup.setOnDismissListener(new PopupDismissListener(this));
				int[] location = new int[2];
				this.topPanel.getLocationOnScreen(location);
				if (this.isOpened()) {
					// Gravity 51 is TOP or LEFT. When the panel is open, the tip sits left of the
					// tab: on a 1080px screen the popup is 540 wide, so a tab at (600, 800) with
					// width 100 gives x = 600 - 540 + 20 = 80 and y = 800 - 50 + 15 = 765.
					this.tipPopup.showAtLocation(this.topPanel, 51, location[0] - this.tipPopup.getWidth() + 20,
							location[1] - this.topPanel.getWidth() / 2 + 15);
				} else {
					this.tipPopup.showAtLocation(this.topPanel, 51, location[0] / 2 + 20,
							location[1] - this.topPanel.getWidth() / 2 + 12);
				}

				// The tip is dismissed automatically after 2 seconds.
				this.topPanel.postDelayed(new DismissPopupTask(this), 2000l);
			} catch (Exception ex) {
				;
			}
	}

	/**
	 * filled means the group list also has items, so both tabs are shown; otherwise only the file
	 * tab is shown and the bottom bar is made invisible.
	 */
	private void updateFileView(boolean filled) {
		String tip = null;
		this.topPanel.setVisibility(View.VISIBLE);
		if (filled) {
			this.bottomBar.setVisibility(View.VISIBLE);
			if (this.selectedTab == R.id.layout_file_tab) {
				this.fileList.setVisibility(View.VISIBLE);
				this.groupList.setVisibility(View.GONE);
				this.topPanel.setBackgroundResource(R.drawable.panel_tab);
			} else {
				this.fileList.setVisibility(View.GONE);
				this.groupList.setVisibility(View.VISIBLE);
				this.topPanel.setBackgroundResource(R.drawable.panel_tab_bacup);
			}
		} else {
			this.fileList.setVisibility(View.VISIBLE);
			this.groupList.setVisibility(View.GONE);
			this.bottomBar.setVisibility(View.INVISIBLE);
			this.topPanel.setBackgroundResource(R.drawable.panel_tab_shadow);
		}

		// The arrow uses its light image whenever at least one device is connected.
		List devices = FlashMemoryApp.getInstance().getP2pManager().connectedDevices();
		if (devices != null && !devices.isEmpty()) {
			this.arrowUp.setBackgroundResource(R.drawable.global_arrow_up_small_light);
		} else {
			this.arrowUp.setBackgroundResource(R.drawable.global_arrow_up_small);
		}

		this.countLabel.setText(String.valueOf(this.fileAdapter.getCount()));
		// Only announce newly added files while no devices are ready
		if (devices == null || devices.isEmpty()) {
			String newDeviceName;
			List files = new ArrayList(this.fileAdapter.getCount());
			newDeviceName = null;
			int count = 0;
			Iterator iterator = this.fileAdapter.getItems().iterator();
			while (iterator.hasNext()) {
				JunkItem file = (JunkItem) iterator.next();
				// selectedNames remembers locations already announced. Each unseen location counts
				// as new, and newDeviceName ends up with the name of the last new file.
				if (!this.selectedNames.contains(file.getLocation())) {
					this.selectedNames.add(file.getLocation());
					newDeviceName = file.getName();
					++count;
				}

				files.add(file.getLocation());
			}

			// The pruning keeps only locations still in the adapter, so a file that is removed and
			// later added again is announced again.
			List existingSelections = new ArrayList(this.selectedNames.size());
			Iterator selectedIterator = this.selectedNames.iterator();
			while (selectedIterator.hasNext()) {
				String selectedName = (String) selectedIterator.next();
				if (files.contains(selectedName))
					existingSelections.add(selectedName);

			}

			this.selectedNames = existingSelections;
			// With three new files, the multi tooltip is formatted with 3 and then wrapped in
			// text_show_tooltip. With exactly one new file, its name is wrapped instead.
			if (count > 1 && newDeviceName != null) {
				String countText = String.format(
						this.context.getResources().getText(R.string.text_show_multi_tooltip).toString(),
						new Object[] { Integer.valueOf(count) });
				tip = String.format(this.context.getResources().getText(R.string.text_show_tooltip).toString(),
						new Object[] { countText });
			} else if (count == 1 && newDeviceName != null) {
				tip = String.format(this.context.getResources().getText(R.string.text_show_tooltip).toString(),
						new Object[] { newDeviceName });
			}

			if (count > 0 && tip != null)
				this.showTip(tip);

		}
	}

	/**
	 * filled means the file list also has items. Otherwise only the group tab shows, and the top
	 * tab is made invisible so it still keeps its space.
	 */
	private void updateGroupView(boolean filled) {
		this.bottomBar.setVisibility(View.VISIBLE);
		if (filled) {
			this.topPanel.setVisibility(View.VISIBLE);
			if (this.selectedTab == R.id.layout_group_tab) {
				this.groupList.setVisibility(View.VISIBLE);
				this.fileList.setVisibility(View.GONE);
				this.bottomBar.setBackgroundResource(R.drawable.panel_tab_bacup_group);
			} else {
				this.groupList.setVisibility(View.GONE);
				this.fileList.setVisibility(View.VISIBLE);
				this.bottomBar.setBackgroundResource(R.drawable.panel_tab_bar);
			}
		} else {
			this.groupList.setVisibility(View.VISIBLE);
			this.fileList.setVisibility(View.GONE);
			this.topPanel.setVisibility(View.INVISIBLE);
			this.bottomBar.setBackgroundResource(R.drawable.panel_tab_shadow);
		}

		this.fileIcon.setBackgroundResource(R.drawable.panel_file_tab);
		// Counts of 100 or more are replaced by a fixed string in smaller text: 99 shows "99" at
		// 16sp, while 100 shows text_group_count_many at 13sp.
		if (this.groupAdapter.getCount() >= 100) {
			this.groupCountText.setTextSize(13f);
			this.groupCountText.setText(R.string.text_group_count_many);
		} else {
			this.groupCountText.setTextSize(16f);
			this.groupCountText.setText(String.valueOf(this.groupAdapter.getCount()));
		}

	}

	/**
	 * The filled summary appears only when the group tab is selected and the group adapter has
	 * items. It reads strings through mainTab, so setMainTabActivity must have run. In every other
	 * case the empty view is shown.
	 */
	private void updateEmptyState() {
		if (this.selectedTab == R.id.layout_group_tab && this.groupAdapter.getItems() != null
				&& this.groupAdapter.getItems().size() > 0) {
			List items = this.groupAdapter.getItems();
			if (items != null && items.size() > 0) {
				this.sendButton.setVisibility(View.VISIBLE);
				int size = 0;
				long totalSize = 0;
				Iterator iterator = items.iterator();
				while (iterator.hasNext()) {
					MediaFile item = (MediaFile) iterator.next();
					size++;
					totalSize += item.getSize();
				}

				String countInfo = String.format(this.mainTab.getText(R.string.text_share_summary).toString(),
						new Object[] { Integer.valueOf(size), StringUtils.formatSize(totalSize) });
				this.selectedSummaryText.setText(countInfo);
			} else {
				this.sendButton.setVisibility(View.INVISIBLE);
			}

			this.filledPanel.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);
		} else {
			// The empty hint differs depending on whether any device is connected.
			List devices = FlashMemoryApp.getInstance().getP2pManager().connectedDevices();
			if (devices != null && devices.size() > 0) {
				this.emptyHintText.setText(R.string.text_user_join_empty_tab);
			} else {
				this.emptyHintText.setText(R.string.text_user_create_empty_tab);
			}

			this.filledPanel.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Field initialisers run before the constructor body, so this listener exists by the time
	 * onFinishInflate attaches it.
	 */
	View.OnTouchListener touchListener = new PanelTouchListener(this);
	WifiListAdapter fileAdapter;

	private List selectedNames = new ArrayList();

	/**
	 * The argument is not used; only the group adapter is reloaded, and refresh is not called from
	 * here.
	 */
	public void onListChanged(List selectedFiles) {
		this.groupAdapter.reload();
	}

	public boolean isOpened() {
		return !this.hidden;
	}

	public void slideOut() {
		this.animateTo(this.offsetX);
	}

	private boolean firstLayout = true;

	/**
	 * The styled attributes are obtained and recycled without being read. Horizontal orientation
	 * places the content and the handle side by side.
	 */
	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		typedArray.recycle();
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// With a content width of 600, offsetX becomes -590.
		this.panelWidth = this.contentView.getWidth();
		// Leave a 10px strip of the panel visible when collapsed
		this.offsetX = -this.panelWidth + 10;
		// The collapsed translation is applied only on the first layout, so later layouts do not
		// snap an opened panel back.
		if (this.firstLayout) {
			ViewHelper.setTranslationX(this, (float) this.offsetX);
			this.firstLayout = false;
			this.ready = true;
		}
	}

	public void refresh() {
		// The branch is entered while fileAdapter is unset or either adapter has items. If both
		// adapters have items, both views are filled. If only files are present, the file view is
		// shown unfilled. Otherwise the group view is shown unfilled. When both are empty, the
		// panel fades out over 600 ms if it is open, or simply becomes invisible.
		if (this.fileAdapter == null || this.fileAdapter.getCount() != 0 || this.groupAdapter.getCount() != 0) {
			if (this.fileAdapter != null && this.fileAdapter.getCount() > 0 && this.groupAdapter.getCount() > 0) {
				this.updateFileView(true);
				this.updateGroupView(true);
			} else if (this.fileAdapter != null && this.fileAdapter.getCount() > 0) {
				this.updateFileView(false);
			} else {
				this.selectedNames.clear();
				this.updateGroupView(false);
			}

			this.updateEmptyState();
			// Alpha is reset to 1 because the hiding animation fades it to 0.
			this.setAlpha(1.0f);
			this.setVisibility(View.VISIBLE);
		} else {
			this.selectedNames.clear();
			if (this.isOpened()) {
				(ViewPropertyAnimator.animate(this).translationX((float) this.offsetX)).alpha(0.0f).setDuration(600l)
						.setListener(new PanelOpenAnimatorListener(this));
			} else {
				this.setVisibility(View.INVISIBLE);
			}
		}

	}

	public ImageView getFile() {
		return this.fileIcon;
	}

	public MainTabActivity getMainTabActivity() {
		return this.mainTab;
	}

	/**
	 * Creates the file adapter that refresh relies on; refresh is not called here.
	 */
	public void setMainTabActivity(MainTabActivity mainTabActivity) {
		this.mainTab = mainTabActivity;
		this.fileAdapter = new WifiListAdapter(this.mainTab, R.layout.panel_file_item,
				new PanelRefreshCallback(this));
		this.fileList.setAdapter(this.fileAdapter);
	}
}
