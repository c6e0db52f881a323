/*
 * Shows stored transfer history as an expandable list grouped under date labels, with a summary of
 * stored file count, size and save location. onCreate starts HistoryLoadTask and builds the views;
 * the header, scroll image loader and child click handler are attached to HistoryListView.
 * buildGroups turns the HistoryStore records into Sections, and updateVisibility switches between
 * the list and the empty view. A child tap opens the file by its type, installing or launching
 * APKs. Clearing goes through a confirm dialog and the adapter, then regroups.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.flashmemory.R;
import com.android.flashmemory.adapter.HistoryAdapter;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.Section;
import com.android.flashmemory.storage.HistoryStore;
import com.android.flashmemory.storage.PendingStore;
import com.android.flashmemory.util.AppUtils;
import com.android.flashmemory.util.DateLabelFormatter;
import com.android.flashmemory.util.FileUtils;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.ImageLoader;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.views.HistoryListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryNewActivity extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener{

	private ProgressBar progressBar;
	List groups;
	private Button backButton;

	Button clearButton;
	LinearLayout loadingLayout;
	public HistoryListView historyList;
	HistoryAdapter adapter;
	LinearLayout emptyLayout;
	private TextView summaryText;
	private TextView lastUpdateText;

	public ImageLoader scrollListener;

	/**
	 * Null and empty lists are treated alike: the empty view shows and Clear is disabled. The
	 * loading view is hidden in both cases.
	 */
	void updateVisibility(List items) {
		if ((items == null) || (items.isEmpty())) {
			loadingLayout.setVisibility(View.INVISIBLE);
			historyList.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			clearButton.setEnabled(false);
		} else {
			loadingLayout.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			historyList.setVisibility(View.VISIBLE);
			clearButton.setEnabled(true);
		}
	}

	/**
	 * The header view is inflated with the list as parent but not attached, so
	 * HistoryListView.setHeaderView can place it itself.
	 */
	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		backButton = (Button) findViewById(R.id.history_back);
		backButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.clear_all);
		clearButton.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_block);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar));
		
		summaryText = (TextView) findViewById(R.id.summary);
		lastUpdateText=(TextView) findViewById(R.id.lastUpdate);
		updateSummary();
		emptyLayout = (LinearLayout) findViewById(R.id.empty_container);

		historyList = (HistoryListView) findViewById(R.id.history_list);
		View headerView = getLayoutInflater().inflate(R.layout.content_header,
				historyList, false);
		historyList.setHeaderView(headerView);
		// The same ImageLoader is kept in scrollListener and installed as the list's scroll
		// listener.
		scrollListener = new ImageLoader(0, historyList, true);
		historyList.setOnScrollListener(scrollListener);

		historyList.setHistoryListViewListener(new HistoryListViewListener(this));

		historyList.setOnChildClickListener(this);
	}

	/**
	 * Fills the stored_files pattern with the byte total formatted as a file size, then the use
	 * count. The save location goes to the second text view.
	 */
	private void updateSummary() {
		long count=app.getUseCount();
		long bytes=app.getStoredBytes();
		String summary = String.format(getText(R.string.stored_files).toString(), 
				StringUtils.formatFileSize(Long.valueOf(bytes).toString()),count);
		summaryText.setText(summary);
		lastUpdateText.setText(app.getSaveLocation());
	}

	/**
	 * A failure while clearing is only logged; the groups are still rebuilt and the views updated,
	 * so the screen shows what the store now holds.
	 */
	final void clearHistory() {
		try {
			adapter.clearHistory();
		} catch (Exception e) {
			FmLog.error("clear history error : ", e);
		}
		List items = buildGroups();
		updateVisibility(items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts a new Section only when an item's date label differs from the previous item's. For
	 * labels A, A, B, A this gives three sections, so one section per label needs records ordered
	 * by date. Returns null, not an empty list, when there are no records.
	 */
	final List buildGroups() {
		HistoryStore store = HistoryStore.getInstance(this);
		List items = store.readAll();
		if (items == null || items.isEmpty()) {
			return null;
		}
		ArrayList sections = new ArrayList();
		Section section = null;
		for (HistoryItem item : (List<HistoryItem>)items) {
			String title = DateLabelFormatter.formatDateLabel(item.getDateModified(), this);
			if ((section == null) || (!section.getTitle().equals(title))) {
				section = new Section(title);
				sections.add(section);
			}
			section.getEntries().add(item);
		}
		return sections;
	}

	public DialogBuilder createDialog() {
		return new DialogBuilder(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onClick uses for UserInfoNewActivity, so the summary is
		// refreshed on return from it.
		if (requestCode == 0x001)
			updateSummary();
	}

	/**
	 * The item is looked up in groups by section and entry index. APKs are installed when not up
	 * to date and launched otherwise. Image, audio and video types open in their viewers, and
	 * anything else opens as a file. Always returns true so the list takes no default action.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		HistoryItem item = (HistoryItem)((Section)groups.get(groupPosition)).getEntries().get(childPosition);
		String fileType=FileUtils.getFileType(item.getPath());
		if(fileType.equals("apk"))
		{
			if (item.getApkInfo() == null || item.getApkInfo().equals("")) {
				// Without stored package info, the package name and version code come from reading
				// the APK file itself; an unreadable file gives the unknown hint.
				PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(item.getPath(), PackageManager.GET_ACTIVITIES);
				
				if (packageInfo != null) {
					String pkg = packageInfo.applicationInfo.packageName;
					int versionCode = packageInfo.versionCode;
					int state = AppUtils.checkInstallState(getPackageManager(), pkg, versionCode);
					if (state != AppUtils.STATE_UP_TO_DATE) {
						if (!app.installApk(item.getPath())) {
							showToast(R.string.send_apk_hint);
						} 
					} else {
						launchApp(pkg);
					}
				} else {
					showToast(R.string.unknow_hint);
				}
				
			} else {
				// Stored info has the form package:versionCode, so "pkg:12" gives package "pkg"
				// and code 12. Only this branch records a started install in PendingStore with the
				// tag "hist".
				String[] parts = item.getApkInfo().split(":");
				String packageName = parts[0];
				int code = Integer.parseInt(parts[1]);
				int state = AppUtils.checkInstallState(getPackageManager(), packageName, code);
				if (state != AppUtils.STATE_UP_TO_DATE) {
					if (!app.installApk(item.getPath())) {
						showToast(R.string.send_apk_hint);
					} else {
						PendingStore store = PendingStore.getInstance(getApplicationContext());
						store.addNotInstalled(item, "hist");
					}
				} else {
					launchApp(packageName);
				}
			}
		}
		else if(fileType.equals("image") || fileType.equals("jpg") || fileType.equals("png") || fileType.equals("bmp"))
		{
			openImage(item.getPath());
		}
		else if(fileType.equals("audio"))
		{
			playAudio(item.getPath());
		}
		else if(fileType.equals("video"))
		{
			playVideo(item.getPath());
		}
		else
		{
			openFile(new File(item.getPath()));
		}
		
		return true;
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_back:
			finish();
			return;
		case R.id.account_det:
			Intent intent=new Intent(this,UserInfoNewActivity.class);
			startActivityForResult(intent,1);
			return;
		case R.id.clear_all:
			// Clearing happens only when the confirm button runs ClearConfirmListener; the
			// negative button just closes.
			DialogBuilder dialogBuilder = createDialog();
			dialogBuilder.withTitle(getText(R.string.clear_log_title));
			dialogBuilder.withPositiveButton(R.string.clear_log_confirm,
					new ClearConfirmListener(this));
			dialogBuilder.withNegativeButton(R.string.cancel, null);
			dialogBuilder.showDialog(R.style.dialog, R.layout.dialog_info);
			return;
		default:
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		// The history load is started before the views are built.
		HistoryLoadTask historyLoadTask = new HistoryLoadTask(this);
		historyLoadTask.execute(new String[0]);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows on return, as the state of the files may have changed while the screen was
		// away.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

}
