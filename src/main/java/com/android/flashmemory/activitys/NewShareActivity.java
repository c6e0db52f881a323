/*
 * Collects files handed over by a system share intent, checks each one, adds the usable ones to
 * the application's ready-to-send list and shows their count and total size. onCreate resolves
 * every incoming URI through getShareFile. getShareFile rejects paths inside the app's own data
 * directory and files that are empty or not fully described. When nothing usable arrives, the
 * activity shows a toast, finishes and sets fromShare, so the summary views are never initialised.
 * The share button arms the NFC push with a random share key through pushNdefMessage and then
 * moves on to NewConnectionActivity.
 */
package com.android.flashmemory.activitys;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.nfc.NfcManager;
import com.android.flashmemory.util.FileUtils;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;
import com.android.flashmemory.wifi.WifiP2pAdmin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewShareActivity extends BaseActivity implements OnClickListener {
	Button shareButton;
	TextView countText;
	TextView sizeText;
	private FlashMemoryApp app;
	private WifiHotspotManager wifiHelper;
	/**
	 * Holds a five-character random key only when P2P is supported; otherwise it stays null when
	 * passed to the NDEF message callback.
	 */
	String shareKey;
	int count = 0;
	/**
	 * Set when the incoming share yielded no usable file; onCreate then skips initViews because
	 * the activity is already finishing.
	 */
	boolean fromShare = false;
	WifiP2pAdmin p2pAdmin = null;

	private void initViews() {

		this.shareButton = ((Button) findViewById(R.id.btn_share_action));
		this.shareButton.setOnClickListener(this);
		this.countText = ((TextView) findViewById(R.id.text_count));
		this.sizeText = ((TextView) findViewById(R.id.text_size));
		this.sizeText.setVisibility(View.VISIBLE);
		// Sums the sizes of every MediaFile in the ready list: two files of 1,000 and 2,048 bytes
		// give a count of 2 and a total of 3,048 for StringUtils.formatSize. A null or empty list
		// leaves the count text as the layout defines it.
		List items = this.app.getReadySendList();
		if (items != null && items.size() > 0) {
			int fileCount = 0;
			long totalSize = 0;
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				MediaFile item = (MediaFile) iterator.next();
				fileCount++;
				totalSize += item.getSize();
			}
			String countTip = String.format(this.getText(R.string.text_share_summary).toString(),
					new Object[] { Integer.valueOf(fileCount), StringUtils.formatSize(totalSize) });
			this.countText.setText(countTip);
		}

	}

	private void showToast() {
		Toast toast = Toast.makeText(this.getApplicationContext(), this.getText(R.string.text_share_invalid),
				Toast.LENGTH_SHORT);
		toast.show();
	}

	private void pushNdefMessage() {
		// The connect state is set before any P2P setup. The listener and the share key are only
		// created when P2P is supported.
		this.app.setConnectState(257);
		if (this.app.isP2pSupported()) {
			this.shareKey = NfcManager.randomString(5);
			this.app.setListener(new P2pShareReadyListener(this));
		}

		// initStore runs on every path, whether or not P2P or NFC is available.
		this.app.initStore();
		// The NFC callbacks are registered only when P2P is supported, NFC is ready and the
		// adapter exists. Both callbacks are bound to this activity. The message callback carries
		// the MIME type and the share key.
		if (this.app.isP2pSupported() && FlashMemoryApp.getInstance().isNfcReady()) {
			NfcManager helper = this.app.getNfcManager();
			if(helper.getNfcAdapter() !=null)
			{
			helper.getNfcAdapter().setNdefPushMessageCallback(helper.createNdefMessageCallback("application/com.android.flashmemory.share", this.shareKey), this);
			helper.getNfcAdapter().setOnNdefPushCompleteCallback(helper.createDelayedPushCallback(this, this.nfcCallback), this);
			}
		}
		

	}

	/**
	 * URIs with the file scheme give their path directly; other URIs are queried for the "_data"
	 * column. Any exception leaves the item undescribed, so the final check returns null. This
	 * includes a null URI or scheme, an empty cursor, a missing column or a canonicalisation
	 * failure.
	 */
	public MediaFile getShareFile(Context context, Uri uri) {
		String path = null;
		ContentResolver resolver = context.getContentResolver();
		String[] columns = new String[] { "_data" };
		MediaFile item = new MediaFile();
		try {
			if (uri.getScheme().equals("file")) {
				path = uri.getPath();
			} else {
				Cursor cursor = resolver.query(uri, columns, null, null, null);
				try {
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
				} finally {
					// The cursor is closed in finally, so it is released even when reading the
					// column throws.
					cursor.close();
				}
			}
			// Any path that resolves inside the app's own data directory is dropped, so a share
			// cannot pick up the app's private files.
			if (path != null && isInsideAppData(context, new File(path))) {
				path = null;
			}
			if (path != null) {
				item.setPath(path);
				item.setDisplayName(StringUtils.getFileName(path));
				// File.length returns 0 for a missing file, so a nonexistent path fails the size
				// check below.
				item.setSize(new File(path).length());
				// The artist field carries the file type string from FileUtils.getFileType.
				item.setArtist(FileUtils.getFileType(path));
			}

		} catch (Exception exception) {
			;
		}
		// Only a fully described, non-empty file can be shared
		if (item.getPath() != null && item.getDisplayName() != null && item.getArtist() != null && item.getSize() > 0l)
			return item;

		return null;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing. The separator
	 * suffix prevents false matches: with base /data/data/pkg, the target /data/data/pkg/files/a
	 * matches, but /data/data/pkg2/a does not.
	 */
	private static boolean isInsideAppData(Context context, File file) throws IOException {
		String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	public void setFromShare(boolean value) {
		this.fromShare = value;
	}

	public boolean isFromShare() {
		return this.fromShare;
	}

	public void onBackPressed() {
		this.app.goHome();
		this.finish();
	}

	private Runnable nfcCallback = new EmptyTask(this);

	public void onClick(View view) {
		if (this.shareButton == view) {
			// pushNdefMessage sets its own connect state first, and the reset to 0 below then
			// overrides it, so the connect state is 0 when NewConnectionActivity starts.
			this.pushNdefMessage();
			Intent intent = new Intent(this, NewConnectionActivity.class);
			this.app.setFileLimit(514);
			this.app.setConnectState(0);
			this.startActivity(intent);
			this.finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share);
		this.app = (FlashMemoryApp) this.getApplication();
		this.wifiHelper = FlashMemoryApp.getInstance().getP2pManager();
		this.p2pAdmin = FlashMemoryApp.getInstance().getWifiP2pAdmin();
		// Wi-Fi is enabled on every creation, before the intent is examined.
		this.wifiHelper.enableWifi();
		Intent intent = this.getIntent();
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.SEND")) {
				// A missing stream extra gives a null URI, which getShareFile turns into null,
				// leading to the toast branch.
				Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
				MediaFile shareFile = this.getShareFile(this.getApplicationContext(), uri);
				if (shareFile != null)
					this.app.addReadyItem(shareFile);
                else {
					// finish only schedules teardown, so onCreate keeps running; the flag set next
					// is what stops initViews.
					this.showToast();
					this.finish();
					this.setFromShare(true);
				}
			} else if (action.equals("android.intent.action.SEND_MULTIPLE")) {
				List<Uri> uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
				// A missing extra is treated as an empty list, so the loop runs zero times and the
				// toast branch follows.
				if (uris == null)
					uris = new ArrayList<Uri>();
				ArrayList<MediaFile> shareFiles = new ArrayList();
				Iterator iterator = uris.iterator();
				while (iterator.hasNext()) {
					Uri uri = (Uri) iterator.next();
					MediaFile shareFile = this.getShareFile(this.getApplicationContext(), uri);
					if (shareFile != null) {
						shareFiles.add(shareFile);
						this.app.addReadyItem(shareFile);
					}
				}

				// Only the multiple-file path arms the NFC push right away. A single shared file
				// is pushed when the button is pressed.
				if (shareFiles.size() > 0)
					this.pushNdefMessage();
                 else {
					this.showToast();
					this.finish();
					this.setFromShare(true);
				}
			}
		}

		if (!this.isFromShare())
			this.initViews();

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
}
