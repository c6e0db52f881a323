/*
 * Lists recommended apps that are not yet installed, downloads the chosen APKs one at a time, and
 * mirrors each download's state in list rows and status-bar notifications. onResume rebuilds the
 * list from the application's icon list, restores per-app state from the static selectedApps queue
 * and registers a receiver for the download broadcast. startDownload queues an app and starts
 * HotAppDownloadTask for the first one, while sendDownloadBroadcast and setProgressBar carry state
 * changes back to the visible row. Static fields keep the queue, the running task and the
 * notification entries alive across activity instances; onDestroy moves the state into
 * notifications, and reset or releaseDownloads clears it.
 */
package com.android.flashmemory.activitys;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.android.flashmemory.AppConstants;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.AppInfo;
import com.android.flashmemory.util.BackgroundTask;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.views.TextProgressBar;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HotAppActivity extends BaseActivity implements View.OnClickListener {
	List<AppInfo> appList = null;
	HotAppListAdapter adapter = null;
	private ListView listView = null;
	private Button closeButton = null;
	/**
	 * Static so queued downloads and their states survive this activity being destroyed; entries
	 * are copies of list items, matched back by label in onResume.
	 */
	static List<AppInfo> selectedApps = null;
	/**
	 * Static single slot for the running download task; while it is non-null, executeOneTask
	 * refuses to start another.
	 */
	static BackgroundTask currDownTask = null;
	private BroadcastReceiver downloadReceiver = null;
	private int downloadCount = 0;
	/**
	 * Static NotificationEntry list whose positions double as notification ids, both when posting
	 * and when cancelling.
	 */
	private static List notifyItems = null;

	/**
	 * Searches by label across the whole list first, then by package name, so a label match wins
	 * even if an earlier item matches only the package. Returns null for a null or empty list, or
	 * when both keys are null or empty.
	 */
	public static AppInfo findItemFromList(List appList, String name,
			String packageName) {
		if (appList != null && appList.size() > 0) {
			FmLog.info("findItemFormGivenList appName=" + name
					+ ", packageName=" + packageName);
			if (name != null && name.length() > 0) {
				Iterator it = appList.iterator();
				while (it.hasNext()) {
					AppInfo item = (AppInfo) it.next();
					if (name.equals(item.getLabel())) {
						return item;
					}
				}
			}

			if (packageName != null && packageName.length() > 0) {
				Iterator it = appList.iterator();
				while (it.hasNext()) {
					AppInfo item = (AppInfo) it.next();
					if (packageName.equals(item.getPackageName())) {
						return item;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Resolves name inside downDir and returns null unless its canonical path still starts with
	 * downDir's canonical path plus a separator. For example, a label like "../x" gives
	 * "../x.apk", which resolves outside the folder and is rejected. A null downDir is checked
	 * against the current directory.
	 */
	private static File hotAppFile(File downDir, String name) {
		File file = new File(downDir, name);
		try {
			File baseDir = (downDir != null) ? downDir : new File("");
			String base = baseDir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			FmLog.info("hotAppFile err =" + e.getMessage());
		}
		FmLog.printError("hotAppFile invalid name =" + name);
		return null;
	}

	/**
	 * Broadcasts the state code, label and percent on the action that the receiver registered in
	 * onResume listens for; an empty name sends nothing.
	 */
	void sendDownloadBroadcast(int type, String appName,
			int currDownPercent) {
		if (appName != null && appName.length() > 0) {
			Intent intent = new Intent("com.android.flashmemory.ACTION_HOT_APP_DOWNLOAD");
			intent.putExtra("state", type);
			intent.putExtra("appName", appName);
			intent.putExtra("percent", currDownPercent);
			sendBroadcast(intent);
		}
	}

	/**
	 * Puts every queued copy back into type 9, which updateButtonState draws as the download
	 * button. Then it clears notifications, cancels the running task and drops the queue.
	 */
	public static void reset(Context context) {
		if (selectedApps != null && selectedApps.size() > 0) {
			Iterator it = selectedApps.iterator();
			while (it.hasNext()) {
				((AppInfo) it.next()).setType(9);
			}
		}

		cancelNotifications(context);
		releaseDownloads();
	}

	/**
	 * Level counts half stars: level 7 gives fullStars 3 and halfStar 1, so stars 1-3 are full and
	 * star 4 is half. Level 10 or 11 fills all five and ignores the half, and level 12 or more
	 * falls to default and changes nothing. Stars beyond the rating are never touched.
	 */
	final void setRatingImages(View convertView, int level) {
		if (convertView == null || level < 0) {
			return;
		}

		ImageView ratingStar1 = (ImageView) convertView
				.findViewById(R.id.ratingStar1);

		ImageView ratingStar2 = (ImageView) convertView
				.findViewById(R.id.ratingStar2);

		ImageView ratingStar3 = (ImageView) convertView
				.findViewById(R.id.ratingStar3);

		ImageView ratingStar4 = (ImageView) convertView
				.findViewById(R.id.ratingStar4);

		ImageView ratingStar5 = (ImageView) convertView
				.findViewById(R.id.ratingStar5);

		int fullStars = level / 2;
		int halfStar = level % 2;

		switch (fullStars) {
		case 0:
			if (halfStar > 0) {
				ratingStar1.setImageResource(R.drawable.star08);
			}
			break;
		case 1:
			ratingStar1.setImageResource(R.drawable.star16);
			if (halfStar > 0) {
				ratingStar2.setImageResource(R.drawable.star08);
			}
			break;
		case 2:
			ratingStar1.setImageResource(R.drawable.star16);
			ratingStar2.setImageResource(R.drawable.star16);
			if (halfStar > 0) {
				ratingStar3.setImageResource(R.drawable.star08);
			}
			break;
		case 3:
			ratingStar1.setImageResource(R.drawable.star16);
			ratingStar2.setImageResource(R.drawable.star16);
			ratingStar3.setImageResource(R.drawable.star16);
			if (halfStar > 0) {
				ratingStar4.setImageResource(R.drawable.star08);
			}
			break;
		case 4:
			ratingStar1.setImageResource(R.drawable.star16);
			ratingStar2.setImageResource(R.drawable.star16);
			ratingStar3.setImageResource(R.drawable.star16);
			ratingStar4.setImageResource(R.drawable.star16);
			if (halfStar > 0) {
				ratingStar5.setImageResource(R.drawable.star08);
			}
			break;
		case 5:
			ratingStar1.setImageResource(R.drawable.star16);
			ratingStar2.setImageResource(R.drawable.star16);
			ratingStar3.setImageResource(R.drawable.star16);
			ratingStar4.setImageResource(R.drawable.star16);
			ratingStar5.setImageResource(R.drawable.star16);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the item's type code to the row's look. Type 1 shows the progress bar at percent,
	 * stores percent in the item and disables the button. Type 3 shows the waiting text, type 2
	 * the uninstall style, and type 9 the enabled download style. Only types 0 and 2 attach this
	 * activity as click listener.
	 */
	final void updateButtonState(AppInfo item, Button currButton,
			TextProgressBar progressBar, int percent) {
		if (currButton == null || progressBar == null) {
			return;
		}

		switch (item.getType()) {
		case 0:
			progressBar.setVisibility(View.GONE);
			currButton.setText(getResources().getString(R.string.installing));
			currButton.setOnClickListener(this);
			break;
		case 2:
			progressBar.setVisibility(View.GONE);
			currButton.setEnabled(true);
			currButton
					.setText(getResources().getString(R.string.uninstall_app));
			currButton.setTextColor(getResources().getColor(
					R.color.uninstall_text));
			currButton.setBackgroundResource(R.drawable.uninstall_selector);
			currButton.setOnClickListener(this);
			break;
		case 3:
			progressBar.setVisibility(View.VISIBLE);
			currButton.setText(getResources().getString(R.string.waiting_download));
			currButton.setTextColor(getResources().getColor(
					R.color.cancel_installing_text));
			currButton
					.setBackgroundResource(R.drawable.cancel_installing_selector);
			currButton.setEnabled(false);
			break;
		case 1:
			item.setCount(percent);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(percent);
			currButton.setText(getResources().getString(R.string.installing));
			currButton.setTextColor(getResources().getColor(
					R.color.cancel_installing_text));
			currButton
					.setBackgroundResource(R.drawable.cancel_installing_selector);
			currButton.setEnabled(false);
			break;
		case 9:
			progressBar.setVisibility(View.GONE);
			currButton.setEnabled(true);
			currButton
					.setText(getResources().getString(R.string.download_app));
			currButton.setTextColor(getResources().getColor(
					R.color.install_text));
			currButton.setBackgroundResource(R.drawable.install_selector);
			break;
		default:
			break;
		}
	}

	/**
	 * Finds or creates the NotificationEntry for appName; with updateOnly, an unknown name is
	 * ignored. The last matching entry wins because the loop does not stop at the first match.
	 */
	void notifyDownloadProgress(boolean updateOnly, String appName,
			int status) {
		if (appName != null && appName.length() > 0) {
			FmLog.info("downloadNotification appName:" + appName + ", update:"
					+ updateOnly + ", state:" + status);

			if (notifyItems == null) {
				notifyItems = new ArrayList();
			}

			NotificationEntry notifyItem = null;
			boolean isExist = false;
			Iterator it = notifyItems.iterator();
			while (it.hasNext()) {
				NotificationEntry entry = (NotificationEntry) it.next();
				if (appName.equals(entry.getName())) {
					notifyItem = entry;
					isExist = true;
				}
			}

			if (updateOnly) {
				if (!isExist) {
					FmLog.info("notifyListItem isn't exist!");
					return;
				}
			} else if (!isExist) {
				// New entries get a custom RemoteViews layout titled with the app name and
				// auto-cancel on tap.
				Notification notification = new Notification();
				notification.when = System.currentTimeMillis();
				notification.contentView = new RemoteViews(getPackageName(),
						R.layout.hot_app_progress_notify);
				notification.icon = R.drawable.icon;

				notification.contentView.setTextViewText(
						R.id.notificationTitle, appName);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notifyItem = new NotificationEntry(this, appName, notification);
				notifyItems.add(notifyItem);
			}

			// The entry's position in notifyItems becomes the notification id, so
			// cancelNotifications can cancel the same ids later.
			int idx = notifyItems.indexOf(notifyItem);
			try {
				FmLog.info("notifyListItem index:" + idx);
				NotificationManager nm = (NotificationManager) getSystemService("notification");
				Notification notification = notifyItem.getNotification();
				if (status == 3) {
					notification.contentView.setTextViewText(
							R.id.notificationPercent,
							getString(R.string.waiting_download));
				} else if (status == 1) {
					notification.contentView.setTextViewText(
							R.id.notificationPercent,
							getString(R.string.start_download));
				} else if (status == 2) {
					notification.contentView.setTextViewText(
							R.id.notificationPercent,
							getString(R.string.download_success));

					File downDir = FlashMemoryApp.getInstance().getDownloadDir("hot");

					File apkPath = hotAppFile(downDir, appName + ".apk");

					if (apkPath != null) {
						Intent hotAppIntent = new Intent(Intent.ACTION_VIEW);

						hotAppIntent.setDataAndType(Uri.fromFile(apkPath),
								"application/vnd.android.package-archive");

						notification.contentIntent = PendingIntent.getActivity(
								this, 0, hotAppIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					}

					// The posted notification with this id is removed before nm.notify below posts
					// it again with the new text and intent.
					nm.cancel(idx);
				} else if (status == 9) {
					notification.contentView.setTextViewText(
							R.id.notificationPercent,
							getString(R.string.select_hot_app));

					Intent hotAppIntent = new Intent(this, HotAppActivity.class);

					notification.contentIntent = PendingIntent.getActivity(
							this, 0, hotAppIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					nm.cancel(idx);
				}
				nm.notify(idx, notification);
			} catch (Exception e) {
				FmLog.info("err =" + e.getMessage());
			}
		}
	}

	/**
	 * Updates a row only while it is on screen: the child index is the list position minus the
	 * first visible position. For example, item 12 with first visible 10 is child 2. An off-screen
	 * row returns before the new state is stored in the item.
	 */
	final void setProgressBar(int state, String appName, int percent) {
		if (appName == null || appName.length() <= 0) {
			return;
		}

		AppInfo currItem = findItemFromList(appList, appName, null);
		if (currItem == null) {
			return;
		}

		int idx = appList.lastIndexOf(currItem);

		View convertView = listView.getChildAt(idx
				- listView.getFirstVisiblePosition());

		if (convertView == null) {
			return;
		}

		Button button = (Button) convertView.findViewById(R.id.installItemBtn);

		TextProgressBar bar = (TextProgressBar) convertView
				.findViewById(R.id.hotAppDownloadBar);
		currItem.setType(state);
		FmLog.info("setProgressBar name=" + currItem.getLabel() + ", state="
				+ state + ", percent=" + percent);
		updateButtonState(currItem, button, bar, percent);
	}

	/**
	 * Cancels ids 0..n-1 in list order, pausing 100 ms between each. Exceptions are swallowed, and
	 * the list is always cleared and nulled, so the next notifyDownloadProgress starts with id 0
	 * again.
	 */
	static void cancelNotifications(Context context) {
		if (context != null && notifyItems != null) {
			try {
				NotificationManager nm = (NotificationManager) context
						.getSystemService("notification");
				Iterator it = notifyItems.iterator();
				while (it.hasNext()) {
					NotificationEntry note = (NotificationEntry) it.next();
					if (note.getNotification() != null) {
						nm.cancel(notifyItems.indexOf(note));
					}
					Thread.sleep(100L);
				}
			} catch (Exception e) {
			}
			notifyItems.clear();
			notifyItems = null;
		}
	}

	/**
	 * Starts the download only when no task is running. The target is "<label>.apk" in the "hot"
	 * download folder, with a sibling ".tmp" file handed to the task along with the destination.
	 */
	private void executeOneTask(AppInfo appInfo) {
		if (appInfo == null) {
			FmLog.printError("executeOneTask appInfo == null");
			return;
		} else if (currDownTask != null) {
			FmLog.printError("executeOneTask currDownTask != null");
			return;
		}
		FmLog.printError("executeOneTask appName =" + appInfo.getLabel());
		File downDir = FlashMemoryApp.getInstance().getDownloadDir("hot");
		final File dest = hotAppFile(downDir, appInfo.getLabel() + ".apk");
		final File tmp = hotAppFile(downDir, appInfo.getLabel() + ".tmp");
		if (dest == null || tmp == null) {
			FmLog.printError("executeOneTask invalid appName =" + appInfo.getLabel());
			return;
		}
		// An existing temp file is removed so the task does not pick up bytes from an earlier
		// attempt.
		if (tmp.exists()) {
			tmp.delete();
		}

		// The item's note holds the download URL; the size is passed so the task can measure
		// progress.
		String url = appInfo.getNote();
		long fileSize = appInfo.getSize();

		currDownTask = new HotAppDownloadTask(this, appInfo, url, tmp, dest,
				fileSize);

		currDownTask.execute(new String[0]);
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		startActivity(intent);
	}

	/**
	 * Returns null when hot apps are disabled or the icon list is empty, which onResume treats as
	 * "nothing to show". Installed packages are marked INSTALLED and left out; the rest are kept
	 * and counted. Each icon is loaded from a file named by the md5 of the item's key, or the
	 * default icon is used.
	 */
	private List loadAppList() {
		if (!FlashMemoryApp.getInstance().isHotAppsFlag()) {
			return null;
		}

		List orgList = FlashMemoryApp.getInstance().getIconList();
		if (orgList == null || orgList.size() <= 0) {
			return null;
		}

		List newHotAppList = new ArrayList();
		int downloadCount = 0;
		Iterator it = orgList.iterator();
		while (it.hasNext()) {
			AppInfo entry = (AppInfo) it.next();

			String iconFile = FlashMemoryApp.getInstance().getDownloadDir(".icon") + "/"
					+ StringUtils.md5(entry.getKey());

			File file = new File(iconFile);
			if (file.exists()) {
				Drawable icon = Drawable.createFromPath(iconFile);
				entry.setIcon(icon);
			} else {
				Drawable defIcon = getResources().getDrawable(
						R.drawable.default_icon);

				entry.setIcon(defIcon);
			}

			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						entry.getPackageName(), 0);
			} catch (Exception e) {
				// getPackageInfo throws for a package that is not installed, so each throw counts
				// one app that still needs downloading.
				downloadCount++;
				FmLog.info(entry.getLabel() + " apk is not found!");
			}

			if (packageInfo == null) {
				// Non-WEB apps whose APK already sits in the "hot" folder are set to type 2 so the
				// row offers installation instead of a new download.
				if (!entry.getStatus().equals("WEB")) {
					File downDir = FlashMemoryApp.getInstance().getDownloadDir("hot");

					File apkPath = hotAppFile(downDir, entry.getLabel() + ".apk");

					if (apkPath != null && apkPath.exists()) {
						entry.setType(2);
					}
				}
				newHotAppList.add(entry);
			} else {
				entry.setStatus("INSTALLED");
			}
		}

		setDownloadCount(downloadCount);
		return newHotAppList;
	}

	/**
	 * WEB entries open their note URL in the browser on Wi-Fi, ask for confirmation on mobile data
	 * and warn without a network. Downloads for type 0 or 9 need Wi-Fi; mobile data alone gets the
	 * no-network hint. Type 2 installs the stored APK, or offers a reset through
	 * ResetStateClickListener when the file is gone.
	 */
	private void onItemClicked(AppInfo entry) {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
		// network type 1 is Wi-Fi, type 0 is mobile data
		NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		if (entry != null) {
			if ("WEB".equals(entry.getStatus())) {
				String url = entry.getNote();
				if (NetworkInfo.State.CONNECTED == wifi) {
					openUrl(url);
				} else {
					NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.getState();

					if (mobile == NetworkInfo.State.CONNECTED) {
						new AlertDialog.Builder(this).setMessage(
								getString(R.string.not_wifi_alert_hint))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.text_ok),
										new DeletePathClickListener(this, url))
								.setNegativeButton(
										getString(R.string.text_cancel), null)
								.show();
					} else {
						new AlertDialog.Builder(this)
								.setMessage(
										getString(R.string.not_has_network_alert_hint))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.text_ok),
										null).show();
					}
				}
			} else if ((entry.getType() == 0) || (entry.getType() == 9)) {
				if (NetworkInfo.State.CONNECTED != wifi) {
					new AlertDialog.Builder(this)
							.setMessage(
									getString(R.string.not_has_network_alert_hint))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.text_ok),
									null).show();
				} else {
					String url = entry.getNote();
					if ((url != null) && (url.length() > 0))
						startDownload(entry);
				}
			} else if (entry.getType() == 2) {
				File downDir = FlashMemoryApp.getInstance().getDownloadDir("hot");
				File apkPath = hotAppFile(downDir, entry.getLabel() + ".apk");
				if (apkPath != null && apkPath.exists()) {
					installApk(apkPath);
				} else
					new AlertDialog.Builder(this)
							.setMessage(getString(R.string.install_retry_hint))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.text_ok),
									new ResetStateClickListener(this, entry))
							.show();
			}
		}
	}

	/**
	 * Cancels the running task with interruption and drops the queue, so a later startDownload
	 * begins with an empty list at index 0.
	 */
	private static void releaseDownloads() {
		if (currDownTask != null) {
			currDownTask.cancel(true);
			currDownTask = null;
		}

		if (selectedApps != null) {
			selectedApps.clear();
			selectedApps = null;
		}
	}

	/**
	 * Starts the browser component named in AppConstants with FLAG_ACTIVITY_NEW_TASK, launched
	 * from the application context.
	 */
	final void openUrl(String url) {
		if ((url != null) && (url.length() > 0)) {
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));

			intent.setComponent(AppConstants.browserComponent);
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(intent);
		}
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	/**
	 * Needs a non-empty URL in the note, and returns early while the item is already downloading.
	 * Adds a copy to selectedApps only if no item there has the same label, then records a click
	 * event with the package name for analytics.
	 */
	public void startDownload(AppInfo appInfo) {
		if (appInfo != null && appInfo.getNote() != null
				&& appInfo.getNote().length() > 0) {
			if (appInfo.getType() == 1 || appInfo.getType() == 1) {
				return;
			}
			if (selectedApps == null) {
				selectedApps = new ArrayList();
			}

			int idx = -1;

			AppInfo srcItem = findItemFromList(selectedApps,
					appInfo.getLabel(), null);
			if (srcItem == null) {
				srcItem = new AppInfo();
				srcItem.copyFrom(appInfo);
				selectedApps.add(srcItem);
			}
			idx = selectedApps.lastIndexOf(srcItem);
			HashMap key = new HashMap();
			key.put("packageName", appInfo.getPackageName());
			com.umeng.analytics.MobclickAgent.onEvent(this, "CLICK_DOWN_", key);
			TCAgent.onEvent(this, "CLICK_DOWN_", "", key);
			FmLog.printError("MobclickAgent.onEvent CLICK_DOWN_" + appInfo.getPackageName());
			// only the first selected app starts downloading, later ones are queued
			if (idx > 0) {
				srcItem.setType(3);
				appInfo.setType(3);
				sendDownloadBroadcast(3, appInfo.getLabel(), 0);
			} else {
				srcItem.setType(1);
				appInfo.setType(1);

				sendDownloadBroadcast(1, appInfo.getLabel(), 0);

				executeOneTask(appInfo);
			}
		}
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.hotAppCloseBtn:
			finish();
			break;
		case R.id.installItemBtn:
			// The row's button carries its list position as its tag, which indexes appList.
			int position = (Integer) view.getTag();
			AppInfo entry = appList.get(position);
			onItemClicked(entry);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hot_app_list);
		listView = ((ListView) findViewById(R.id.hotAppList));
		FmLog.info("onCreate mListView:" + listView);

		// Keeps an adapter that already exists; onDestroy nulls it, so a new instance builds one
		// here.
		if (adapter == null) {
			adapter = new HotAppListAdapter(this, getApplicationContext());
		}

		listView.setAdapter(adapter);

		closeButton = ((Button) findViewById(R.id.hotAppCloseBtn));
		closeButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Before the activity goes away, each queued app's current type is posted as a
		// notification, so status continues in the status bar. This runs after the receiver is
		// unregistered.
		if (appList != null) {
			appList.clear();
			appList = null;
		}

		adapter = null;
		listView = null;
		downloadCount = 0;
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (selectedApps != null && selectedApps.size() > 0) {
			Iterator it = selectedApps.iterator();
			while (it.hasNext()) {
				AppInfo entry = (AppInfo) it.next();
				notifyDownloadProgress(false, entry.getLabel(),
						entry.getType());
			}
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);

		// Notifications are cleared when the screen returns, because rows show the state again.
		cancelNotifications(this);
		FlashMemoryApp.getInstance().getLocalHotApps();
		appList = loadAppList();
		// An empty or null list shows a dialog whose OK goes to HotAppExitListener, and setup
		// stops there, so no receiver is registered.
		if (appList == null || appList.size() == 0) {
			new AlertDialog.Builder(this)
					.setMessage(
							this.getString(R.string.connect_eff_net_alert_hint))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.text_ok),
							new HotAppExitListener(this)).show();
			return;
		}

		if (FlashMemoryApp.getInstance().hasHotAppUpdate()) {
			FlashMemoryApp.getInstance().setSavedHotAppUpdate(false);
		}

		// The list is rebuilt on every resume, so queued states are copied back onto the fresh
		// items by label.
		if (selectedApps != null && selectedApps.size() > 0) {
			Iterator it = appList.iterator();
			while (it.hasNext()) {
				AppInfo destEntry = (AppInfo) it.next();
				AppInfo srcEntry = findItemFromList(selectedApps,
						destEntry.getLabel(), null);

				if (srcEntry != null) {
					destEntry.copyFrom(srcEntry);
				}
			}
		}

		if (adapter != null) {
			FmLog.info("onResume notifyDataSetChanged!");
			adapter.notifyDataSetChanged();
		}

		// The receiver is registered once per instance and unregistered only in onDestroy.
		if (downloadReceiver == null) {
			downloadReceiver = new HotAppDownloadReceiver(this);

			IntentFilter filter = new IntentFilter();

			filter.addAction("com.android.flashmemory.ACTION_HOT_APP_DOWNLOAD");
			registerReceiver(downloadReceiver, filter);
		}

		FmLog.info("onResume mShowHotAppList:" + appList);
	}
}
