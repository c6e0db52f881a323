/*
 * Screen that shows the current transfer list and its overall status, and starts transfers to
 * connected peers. onCreate loads the layout and decides whether the first-run guide applies. It
 * then wires the views, which runs refreshStatus once, registers TransReceiver, and may call
 * resumeTransfer, which moves the ready list into the task list and hands it to processSelected.
 * processSelected stamps each file with a per-peer taskId, starts ExecuteCommandTask per device
 * and queues offer lists in the shared FlashMemoryApp state. refreshStatus reads that shared state
 * to switch between busy and finished layouts and to rebuild pendingItems, which onDestroy checks
 * to decide whether to cancel the send.
 */
package com.android.flashmemory.activitys;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.flashmemory.AppConstants;
import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.storage.PendingStore;
import com.android.flashmemory.util.AppUtils;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FileUtils;
import com.android.flashmemory.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Replaced in onCreate by the Application object cast to FlashMemoryApp.
	 */
	FlashMemoryApp app = FlashMemoryApp.getInstance();

	/**
	 * Set in onCreate when the guide_trans preference is false and the file limit is not 514;
	 * while true, processSelected does not start ExecuteCommandTask and the close button always
	 * shows the exit dialog.
	 */
	boolean showGuide = false;
	/**
	 * Non-null only after setupGuide; onBackPressed then goes home instead of showing a dialog.
	 */
	View guideView = null;
	ListView listView;
	TransListAdapter adapter;

	private TextView countText;
	private TextView infoText;
	private TextView titleText;
	private ImageButton closeButton;

	/**
	 * Reloaded from app.getTransferList() on every refreshStatus; onItemClick reads it in reverse
	 * order.
	 */
	List items;
	/**
	 * Rebuilt at the end of every refreshStatus; a non-empty list at onDestroy makes the activity
	 * drop the connection and broadcast a send cancel.
	 */
	private List pendingItems;

	private BackgroundTask replyTask = null;
	private BackgroundTask saveTask = null;

	private LinearLayout containerLayout;
	private View progressContainer;

	private TextView statusText;
	private Animation rotateAnim;
	private ImageView iconView;

	private Button homeButton;
	private Button clearButton;
	private View busyView;
	private View doneView;

	private BroadcastReceiver receiver;

	private DensityHelper density;

	public LayoutInflater inflater;

	/**
	 * Marks the peer checked and sets connect step 259 before starting RenameFileTask with both
	 * the temporary .tmp path and the final .png path under the head directory; the URL is the
	 * peer's server URL with "/5" appended.
	 */
	void cacheThumbnail(JunkItem junk) {
		String serverUrl = StringUtils.buildServerUrl(junk);
		String url = serverUrl + "/5";
		File pngFile = new File(FlashMemoryApp.getHeadDir(), junk.getName()
				+ ".png");
		File tmpFile = new File(pngFile.getAbsolutePath() + ".tmp");

		junk.setChecked(true);
		app.setConnectStep(259);
		new RenameFileTask(this, url, tmpFile, pngFile, junk).execute(new String[0]);
	}

	/**
	 * Keeps the started task in saveTask; called once per connected device with task files from
	 * processSelected, unless the guide is showing.
	 */
	private void prepareItems(JunkItem junk, List items) {
		saveTask = new ExecuteCommandTask(this, junk, items);
		saveTask.execute(new String[0]);
	}

	/**
	 * Makes guideView non-null, which changes what onBackPressed does; the skip view gets a
	 * GuideDismissListener bound to this activity.
	 */
	final void setupGuide() {
		guideView = findViewById(R.id.guide_container);
		guideView.setVisibility(View.VISIBLE);
		View skipView = findViewById(R.id.skip_guide);
		skipView.setClickable(true);
		skipView.setOnClickListener(new GuideDismissListener(this));
	}

	/**
	 * The receiver stays registered until onDestroy unregisters it.
	 */
	private void registerNoticeReceiver() {
		receiver = new TransReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT");
		filter.addAction("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE");
		filter.addAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_OFFSET");
		filter.addAction("com.android.flashmemory.intent.ACTION_UPDATE_RECV_STATE");
		filter.addAction("com.android.flashmemory.intent.ACTION_UPDATE_SEND_OFFSET");
		filter.addAction("com.android.flashmemory.intent.ACTION_UPDATE_SEND_STATE");

		filter.addAction("com.android.flashmemory.ACTION_BACK_HOME");

		filter.addAction("com.android.flashmemory.intent.ACTION_NO_STORAGE");

		filter.addAction("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT");

		registerReceiver(receiver, filter);
	}

	/**
	 * Does nothing when the ready list is null or empty. moveReadyToTask runs before
	 * processSelected, which builds its per-device work from app.getTaskList(), and the pending
	 * app list is announced afterwards.
	 */
	final void resumeTransfer() {
		if (app.getReadySendList() != null && app.getReadySendList().size() > 0) {
			app.moveReadyToTask();
			processSelected();
			app.notifyTransferState(false, app.getPendingAppList());
		}
	}

	private void initViews() {
		closeButton = (ImageButton) findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.trans_list);
		adapter = new TransListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		countText = (TextView) findViewById(R.id.text_count);
		infoText = (TextView) findViewById(R.id.text_info);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(app.getSaveLocation());
		progressContainer = findViewById(R.id.progress_container);
		containerLayout = (LinearLayout) findViewById(R.id.layout_container);
		doneView = findViewById(R.id.done_msg);
		homeButton = (Button) findViewById(R.id.button_home);
		clearButton = (Button) findViewById(R.id.button_clear);

		busyView = findViewById(R.id.busy_container);
		iconView = (ImageView) findViewById(R.id.status_icon);
		statusText = (TextView) findViewById(R.id.status_text);

		// The rotation starts here and is stopped by refreshStatus once every item has finished.
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);

		iconView.startAnimation(rotateAnim);

		homeButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		// refreshStatus uses density, so onCreate must set density before calling initViews.
		refreshStatus();
	}

	/**
	 * Returns HistoryItems built from the ready list only when no device is connected and the
	 * connect state is 257, or 256 with a file limit other than 514; in every other case,
	 * including a null or empty ready list, the result is empty.
	 */
	private List buildPendingList() {
		List devices = app.getP2pManager().connectedDevices();
		List sources = app.getReadySendList();
		List pending = new ArrayList();

		if (null == sources || sources.size() == 0)
			return pending;

		if (devices.size() <= 0) {
			if (app.getConnectState() == 257
					|| (app.getConnectState() == 256 && app
							.getFileLimit() != 514)) {
				Iterator<MediaFile> it = sources.iterator();
				while (it.hasNext()) {
					MediaFile src = it.next();
					HistoryItem item = new HistoryItem();
					item.flag = "0";
					item.path = src.path;
					item.name = src.displayName;
					item.sizeText = StringUtils.formatSize(src.getSize());
					item.size = src.getSize();
					// A non-empty artist name takes the extra slot; otherwise the file type
					// derived from the path does.
					if (src.getArtist() != null && !src.getArtist().equals(""))
						item.extra = src.getArtist();
					else
						item.extra = FileUtils.getFileType(item.path);
					item.mimeType = src.getMimeType();
					item.state = AppConstants.STATE_IDLE;
					item.time = System.currentTimeMillis();
					// The item id reuses the taskId stamped on the file by processSelected.
					item.id = src.taskId;

					pending.add(item);
				}
			}
		}
		return pending;
	}

	/**
	 * The transfer counts as finished when every item is in state 2 or 3 and there is at least one
	 * item. For states 2, 3, 2: finishedCount 3 == itemCount 3, so the finished layout is used.
	 */
	final void refreshStatus() {
		long finishedCount = 0;

		long doneBytes = 0;
		long totalBytes = 0;
		long itemCount = 0;

		items = app.getTransferList();

		if (items != null)
			itemCount = items.size();

		if (items != null && items.size() > 0) {
			Iterator<HistoryItem> it = items.iterator();
			while (it.hasNext()) {
				HistoryItem item = it.next();
				totalBytes += item.size;
				// Byte totals: a paused item adds its full size to doneBytes, a done item adds
				// nothing, and any other item adds its transferredSize. For sizes 100, 50 and 80
				// in states paused, done and idle with 30 sent, doneBytes is 130 of a 230 total.
				if (item.state == AppConstants.STATE_PAUSED) {
					doneBytes += item.size;
					finishedCount++;
				} else if (item.state == AppConstants.STATE_DONE) {
					finishedCount++;
				} else {
					doneBytes += item.transferredSize;
				}
			}
		}

		if (itemCount == finishedCount && itemCount > 0) {
			// The layout change runs only on the switch into the finished state, so repeated
			// refreshes do not restart the transition or rebuild the params.
			if (busyView.getVisibility() != View.VISIBLE) {
				LayoutTransition transition = new LayoutTransition();
				containerLayout.setLayoutTransition(transition);

				busyView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressContainer
						.getLayoutParams();
				// The progress circle shrinks from 200dp to 120dp while busyView is shown; the
				// else branch restores 200dp and restarts the rotation.
				params.height = density.dpToPx(120.0F);
				params.width = density.dpToPx(120.0F);
				progressContainer.setLayoutParams(params);
				iconView.clearAnimation();
				iconView.setImageResource(R.drawable.icon_transfer_finished);
				statusText.setText(R.string.status_trans_done);
			}

			// Replaces the status text set just above with the sent-file count followed by the
			// done string.
			String text = String.format(getText(R.string.format_file_sent)
					.toString(), app.getTransferCount());
			statusText.setText(text + getText(R.string.status_trans_done));

			StringBuffer buffer = new StringBuffer();
			text = String.format(
					getText(R.string.format_file_send_info).toString(),
					StringUtils.formatSize(app.getTransferredBytes()));
			buffer.append(text);

			countText.setText(buffer.toString());
		} else {
			if (busyView.getVisibility() == View.VISIBLE) {
				containerLayout.setLayoutTransition(null);
				busyView.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressContainer
						.getLayoutParams();
				params.height = density.dpToPx(200.0F);
				params.width = density.dpToPx(200.0F);
				progressContainer.setLayoutParams(params);
				iconView.setImageResource(R.drawable.icon_transfer);
				iconView.startAnimation(rotateAnim);
			}

			// A null or empty transfer list shows the idle text; unfinished items show the busy
			// text.
			if (itemCount != 0) {
				statusText.setText(getText(R.string.status_trans_busy));
			} else {
				statusText.setText(getText(R.string.status_trans_idle));
			}
		}

		// doneView is only ever made visible here and is never hidden again by this class.
		if (app.getFileLimit() == 514 && itemCount == finishedCount
				&& itemCount > 0) {
			doneView.setVisibility(View.VISIBLE);
		}

		pendingItems = buildPendingList();
	}

	private void showExitDialog() {
		DialogBuilder builder = new DialogBuilder(TransActivity.this);
		builder.withTitle(getText(R.string.not_standard_exit_title));
		builder.withMessage(R.string.not_standard_exit_info);
		builder.withPositiveButton(R.string.btn_yes,
				new CancelDialogClickListener(TransActivity.this));
		builder.withNegativeButton(R.string.btn_no, null);
		builder.showDialog(R.style.dialogStyle, R.layout.dg_check);
	}

	private void showCancelDialog() {
		DialogBuilder builder = new DialogBuilder(TransActivity.this);
		builder.withTitle(getText(R.string.cancel_title));
		builder.withPositiveButton(R.string.btn_yes,
				new ExitDialogClickListener(TransActivity.this));
		builder.withNegativeButton(R.string.btn_no, null);
		builder.showDialog(R.style.dialogStyle, R.layout.dg_check);
	}

	/**
	 * Runs TransReplyTask with the reply and the peer, keeping the task in replyTask.
	 */
	public void sendReply(final JunkItem junk, String reply) {
		replyTask = new TransReplyTask(TransActivity.this, reply, junk);
		replyTask.execute(new String[0]);
	}

	/**
	 * Returns false without touching state when no device is connected. Otherwise it resets the
	 * transfer statistics, and for each connected device it sets all states to 1, attaches the
	 * app's task list as that device's children, and queues the offer list built for that device
	 * into both the transfer and pending lists.
	 */
	public boolean processSelected() {
		List devices = app.getP2pManager().connectedDevices();
		if (devices == null || devices.size() <= 0)
			return false;
		app.resetTransferStats();
		Iterator<JunkItem> iterator = devices.iterator();
		while (iterator.hasNext()) {
			JunkItem junk = iterator.next();
			List items = FlashMemoryApp.getInstance().getTaskList();
			FlashMemoryApp.getInstance().setAllStates(1);
			junk.setChildren(items);
			junk.getFirstChild();
			// A device with no task files is skipped before any taskId is computed or any task is
			// started.
			if (items == null || items.size() <= 0)
				continue;
			// Every device gets the same task list objects, so taskIds are recomputed before each
			// device's offer list is built; after the loop the files hold the ids of the last
			// device.
			Iterator<MediaFile> it = items.iterator();
			while (it.hasNext()) {
				MediaFile f = it.next();
				// CRC32 of peer name + path + dateAdded. The same file gets a different
				// checksum for another peer or after it changes.
				f.taskId = StringUtils.computeCrc32(junk.getName() + f.path
						+ Long.valueOf(f.dateAdded).toString());
			}

			if (!showGuide)
				prepareItems(junk, items);

			List offerList = app.buildTransferList(junk, items);
			if (offerList != null) {
				app.addTransfer(offerList);
				app.addPending(offerList);
			}
		}
		return true;
	}

	/**
	 * Both counts report 0 while their list is still null.
	 */
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	public int getPendingCount() {
		return pendingItems != null ? pendingItems.size() : 0;
	}

	public List getItems() {
		return items;
	}

	public List getPendingItems() {
		return pendingItems;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The guide takes precedence: leaving it records guide_trans as seen and returns home.
		// Otherwise a file limit of 256 asks through the exit dialog, 514 through the cancel
		// dialog, and any other value closes the screen.
		if (guideView != null) {
			showGuide = false;
			app.setBoolPref("guide_trans", true);
			app.goHome();
		} else if (app.getFileLimit() == 256) {
			showExitDialog();
		} else if (app.getFileLimit() == 514) {
			showCancelDialog();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Makes the same choices as onBackPressed, except that an active guide shows the exit
		// dialog.
		if (closeButton == v) {
			if (showGuide) {
				showExitDialog();
			} else if (app.getFileLimit() == 256) {
				showExitDialog();
			} else if (app.getFileLimit() == 514) {
				showCancelDialog();
			} else {
				finish();
			}
		} else if (homeButton == v) {
			// Before returning to the tab screen, the file limit becomes 512 with P2P support or
			// 513 without, and the connect state becomes 257.
			Intent intent = new Intent(this, MainTabActivity.class);

			if (app.isP2pSupported()) {
				app.setFileLimit(512);
			} else {
				app.setFileLimit(513);
			}

			app.setConnectState(257);
			startActivity(intent);
			finish();
		} else if (clearButton == v) {
			// Tears down the session in turn (home, P2P, store, wake lock and notifications), then
			// resets the app state; the activity itself is not finished here.
			app.goHome();
			app.stopP2p();
			app.releaseStore();
			app.releaseWakeLock();
			app.cancelAllNotices();
			app.resetAll();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_detail);
		app = (FlashMemoryApp) getApplication();
		density = DensityHelper.getInstance(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The guide decision comes before resumeTransfer, because processSelected reads showGuide.
		if (!app.getBoolPref("guide_trans", false)
				&& app.getFileLimit() != 514) {
			showGuide = true;
		}

		initViews();
		registerNoticeReceiver();

		app.setTransScreenOpen(true);

		// With limit 514 the transfer resumes only when a device is connected; in guide mode it
		// resumes unconditionally, and MarkTasksDoneRunnable runs on the list view 2000 ms later.
		if (app.getFileLimit() == 514) {
			List devices = app.getP2pManager().connectedDevices();
			if (devices.size() > 0)
				resumeTransfer();
		} else if (showGuide) {
			resumeTransfer();
			listView.postDelayed(new MarkTasksDoneRunnable(this), 2000);
		}

		// Runs on every creation, whichever branch was taken above.
		app.tryStartDownload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is ignored, so the rest of the teardown still runs.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
		app.setTransScreenOpen(false);
		// With pending items left, the connect state returns to 0, the devices are cleared, air
		// mode is entered and ACTION_CANCEL_SEND_SEL is broadcast.
		if (getPendingCount() > 0) {
			app.setConnectState(0);
			app.getP2pManager().clearDevices();
			app.getP2pManager().enterAirMode();
			sendBroadcast(new Intent()
					.setAction("com.android.flashmemory.intent.ACTION_CANCEL_SEND_SEL"));
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		HistoryItem item = null;
		// The list is indexed from the end, so with 5 items position 0 reads index 4 and position
		// 4 reads index 0.
		if (items != null && items.size() > position)
			item = (HistoryItem) items.get(items.size() - position - 1);

		if (item != null) {
			File file = new File(item.getPath());
			if (!file.exists()) {
				showToast(R.string.err_file_not_exist);
				return;
			}

			// A received item (direction 0) flagged "1" is refused with the user-cancelled
			// message.
			if (item.getDirection() == 0
					&& item.getFlag().equals("1")) {
				showToast(R.string.user_cancel_rcv);
				return;
			}

			String type = FileUtils.getFileType(item.getPath());
			if (type.equals("apk")) {
				// Without stored apkInfo, the package name and version come from the archive
				// itself. The app is launched when the installed copy is up to date and installed
				// otherwise, and this path returns without recording the install.
				if (item.getApkInfo() == null || item.getApkInfo().equals("")) {
					PackageManager pm = getPackageManager();
					PackageInfo info = pm.getPackageArchiveInfo(item.getPath(),
							PackageManager.GET_ACTIVITIES);
					if (info != null) {
						int code = info.versionCode;
						String pkgName = info.applicationInfo.packageName;
						int flag = AppUtils.checkInstallState(
								getPackageManager(), pkgName, code);
						if (flag == AppUtils.STATE_UP_TO_DATE) {
							launchApp(pkgName);
						} else {
							if (!app.installApk(item.getPath())) {
								showToast(R.string.err_file_not_exist);
							}
						}
					} else {
						showToast(R.string.err_open_failed);
					}

					return;
				}

				// Stored apkInfo has the form package:versionCode, so "pkg.name:12" gives package
				// pkg.name and code 12.
				String parts[] = item.getApkInfo().split(":");
				String pkgName = parts[0];
				int code = Integer.parseInt(parts[1]);

				int state = AppUtils.checkInstallState(getPackageManager(),
						pkgName, code);
				if (state == AppUtils.STATE_UP_TO_DATE) {
					launchApp(pkgName);
				} else {
					if (!app.installApk(item.getPath())) {
						showToast(R.string.err_file_not_exist);
						return;
					}
					// Only a successful install made from stored apkInfo is recorded through
					// PendingStore.
					PendingStore mgr = PendingStore.getInstance(getApplicationContext());
					mgr.saveInstalled(item);

				}
			} else if (type.equals("image")
					|| type.equals("jpg")
					|| type.equals("png")
					|| type.equals("bmp")) {
				// image, jpg, png and bmp all open in the image viewer; unmatched types fall
				// through to openFile.
				openImage(item.getPath());
			} else if (type.equals("audio")) {
				playAudio(item.getPath());
			} else if (type.equals("video")) {
				playVideo(item.getPath());
			} else {
				openFile(file);
			}
		}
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
