/*
 * Builds an invite screen whose buttons offer different ways of sharing the app. setupButtons
 * first runs buildShareTargets. That method asks the package manager for activities that handle a
 * plain-text SEND, stores ready-made intents in shareIntents under the keys weibo, weixin, qqzone
 * and friend, and sets hasFlashMemoryTarget when one match is this app's own activity.
 * setupButtons then enables or greys each button from those results and from the app's Bluetooth,
 * SIM and NFC checks. onClick dispatches on the view id to start a stored intent, a dialog, SMS or
 * the Wi-Fi invite screen.
 */
package com.android.flashmemory.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.nfc.NfcManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteNewActivity extends BaseActivity implements
		View.OnClickListener {
	private Button friendButton;
	private Button qqzoneButton;
	private Button weiboButton;
	private Button shareButton;
	private Button weixinButton;
	private Button wifiButton;
	private Button timelineButton;
	private Button smsButton;
	private Button beamButton;
	/**
	 * Set by buildShareTargets. While it is false, the timeline, Wi-Fi and Beam buttons stay
	 * disabled.
	 */
	private boolean hasFlashMemoryTarget = false;

	/**
	 * Maps a target key to the Intent that onClick starts. buildShareTargets fills it, and
	 * setupButtons wires a social button only when its key is present, so a wired social button
	 * always finds its intent. A later matching activity with the same key replaces the earlier
	 * entry.
	 */
	private Map shareIntents = new HashMap(3);

	private Intent createShareIntent(String packageName, File... files) {
		Intent intent = new Intent();
		intent.setPackage(packageName);
		intent.setComponent(new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		ArrayList<Uri> uriList = new ArrayList<Uri>(files.length);
		for (int i = 0; i < files.length; i++)
			uriList.add(Uri.fromFile(files[i]));
		intent.putParcelableArrayListExtra("android.intent.extra.STREAM",
				uriList);
		return intent;
	}

	private void setupButtons() {
		// Must run first, because the enable checks below read hasFlashMemoryTarget and
		// shareIntents, which it fills.
		buildShareTargets();

		shareButton = (Button) findViewById(R.id.b_share_title);
		shareButton.setOnClickListener(this);
		timelineButton = (Button) findViewById(R.id.b_timeline);
		// Timeline needs both Bluetooth and this app's own share target. Otherwise the button is
		// disabled and given its gray background.
		if (FlashMemoryApp.getInstance().hasBluetooth() && hasFlashMemoryTarget) {
			timelineButton.setOnClickListener(this);
		} else {
			timelineButton.setEnabled(false);
			timelineButton.setBackgroundResource(R.drawable.btn_timeline_gray);
		}

		wifiButton = (Button) findViewById(R.id.b_wifi);
		if (hasFlashMemoryTarget) {
			wifiButton.setOnClickListener(this);
		} else {
			wifiButton.setEnabled(false);
			wifiButton.setBackgroundResource(R.drawable.btn_wifi_gray);
		}


		smsButton = (Button) findViewById(R.id.b_sms);
		if (FlashMemoryApp.getInstance().hasSim()) {
			smsButton.setOnClickListener(this);
		} else {
			smsButton.setEnabled(false);
			smsButton.setBackgroundResource(R.drawable.btn_sms_gray);
		}


		beamButton = (Button) findViewById(R.id.b_beam);
		// Beam likewise needs NFC to be ready and this app's own share target.
		if (FlashMemoryApp.getInstance().isNfcReady() && hasFlashMemoryTarget) {
			beamButton.setOnClickListener(this);
		} else {
			beamButton.setEnabled(false);
			beamButton.setBackgroundResource(R.drawable.btn_beam_gray);
		}
		
		weixinButton = (Button) findViewById(R.id.b_weixin);
		if (shareIntents.containsKey("weixin"))
			this.weixinButton.setOnClickListener(this);
		else {
			weixinButton.setEnabled(false);
			weixinButton.setBackgroundResource(R.drawable.btn_share_weixin);
		}

		friendButton = (Button) findViewById(R.id.b_friend);
		if (shareIntents.containsKey("friend"))
			this.friendButton.setOnClickListener(this);
		else {
			this.friendButton.setEnabled(false);
			this.friendButton.setBackgroundResource(R.drawable.btn_friend);
		}

		qqzoneButton = (Button) findViewById(R.id.b_qqzone);
		if (this.shareIntents.containsKey("qqzone"))
			this.qqzoneButton.setOnClickListener(this);
		else {
			this.qqzoneButton.setEnabled(false);
			this.qqzoneButton.setBackgroundResource(R.drawable.btn_share_qq);
		}

		weiboButton = (Button) findViewById(R.id.b_weibo);
		if (this.shareIntents.containsKey("weibo"))
			this.weiboButton.setOnClickListener(this);
		else {
			this.weiboButton.setEnabled(false);
			this.weiboButton.setBackgroundResource(R.drawable.btn_share_weibo);
		}
		
		// Whatever was decided above, the four social buttons and their labels are hidden here,
		// whether or not a target was found for them.
		weixinButton.setVisibility(View.GONE);
		findViewById(R.id.tv_weixin).setVisibility(View.GONE);
		this.friendButton.setVisibility(View.GONE);
		findViewById(R.id.tv_friend).setVisibility(View.GONE);
		qqzoneButton.setVisibility(View.GONE);
		findViewById(R.id.tv_qqzone).setVisibility(View.GONE);
		this.weiboButton.setVisibility(View.GONE);
		findViewById(R.id.tv_weibo).setVisibility(View.GONE);
	}

	private void setupBeamShare() {
		// Registers the NFC manager's Beam URI callback for this activity, then shows an image
		// dialog whose OK button has no listener. BeamDismissListener receives the same manager
		// for when the dialog is dismissed.
		final NfcManager helper = FlashMemoryApp.getInstance().getNfcManager();
		helper.getNfcAdapter().setBeamPushUrisCallback(
				helper.createBeamUrisCallback(), this);
		DialogBuilder builder = this.createDialogBuilder();
		builder.withPanelBackground(R.drawable.icon_beam_invite_b);
		builder.withPositiveButton(R.string.ok,
				null);
		builder.withOnDismissListener(new BeamDismissListener(this, helper));

		builder.showDialog(R.style.dialog, R.layout.osd_pic_dialog_tip);

	}

	/**
	 * Reached only from the timeline button. OK runs BluetoothShareClickListener, and Cancel just
	 * closes the dialog.
	 */
	private void showCancelDialog() {
		DialogBuilder builder = this.createDialogBuilder();
		builder.withTitle(this
				.getText(R.string.forbid_dialog_title));
		builder.withMessage(R.string.closed);
		builder.withPositiveButton(R.string.ok, new BluetoothShareClickListener(this, this));
		builder.withNegativeButton(R.string.cancel,null);
		builder.showDialog(R.style.dialog, R.layout.osd_pic_dialog_tip);
	}

	private void sendSms() {
		// When the device reports exactly one IMEI and it equals this fixed value, a hint dialog
		// is shown instead. Otherwise an ACTION_SENDTO smsto: intent with no recipient is started;
		// its body is the share title followed directly by the share content.
		if (DensityHelper.getInstance(getApplicationContext()).getImeis().size() == 1 && DensityHelper.getInstance(this.getApplicationContext()).getImeis().get(0).equals("111111111111111")) {
			DialogBuilder builder = this.createDialogBuilder();
			builder.withTitle(InviteNewActivity.this.getText(R.string.hint));
			builder.withMessage(R.string.return_emulate_msg);
			builder.withPositiveButton(R.string.ok, null);
			builder.showDialog(R.style.dialog, R.layout.osd_pic_dialog_tip);
		} else {
	        Uri uri = Uri.parse("smsto:");
	        StringBuilder shareText = new StringBuilder(this.getText(R.string.share_title).toString());
			shareText.append(this.getText(R.string.share_content));
	        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
	        smsIntent.putExtra("sms_body", shareText.toString());
	        startActivity(smsIntent);
		}
	}
	
	/**
	 * Scans every activity that accepts a text/plain SEND. A match is a package containing
	 * com.sina.weibo, or an activity name containing tencent.mm, qzone or com.android.flashmemory.
	 * This app's own activity only sets the flag. Every other match gets a text SEND intent pinned
	 * to that exact component, with the title as subject and title plus content as text.
	 */
	private void buildShareTargets() {
		StringBuilder shareText = new StringBuilder(this.getText(
				R.string.share_title).toString());
		shareText.append(this.getText(R.string.share_content).toString());

		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.setType("text/plain");
		PackageManager pm = this.getPackageManager();
		List resList = pm.queryIntentActivities(sendIntent, 0);
		if (!resList.isEmpty()) {
			for (int i = 0; i < resList.size(); i++) {
				ResolveInfo res = (ResolveInfo) resList.get(i);
				ActivityInfo info = res.activityInfo;
				if (info.packageName.contains("com.sina.weibo")
						|| info.name.contains("tencent.mm")
						|| (info.name.contains("qzone"))
						|| (info.name.contains("com.android.flashmemory"))) {
					if (info.name.contains("com.android.flashmemory")) {
						this.hasFlashMemoryTarget = true;
					} else {
						Intent target = new Intent("android.intent.action.SEND");
						target.setType("text/plain");
						target.putExtra("android.intent.extra.TEXT",
								shareText.toString());
						target.putExtra("android.intent.extra.SUBJECT",
								this.getText(R.string.share_title).toString());
						try {
							// The share image is written as PNG into getMytransDir only when the
							// file is missing, so later calls reuse the same file.
							File shareImageFile = new File(FlashMemoryApp.getMytransDir(), "Mytrans.png");
							if (!shareImageFile.exists()) {
								FileOutputStream out = new FileOutputStream(shareImageFile);
								((BitmapDrawable) this.getResources().getDrawable(
												R.drawable.invite_ic_launcher)).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							}

							if (info.packageName.contains("tencent.mm")) {
								shareIntents.put("friend", createShareIntent(info.packageName, new File[] { shareImageFile }));
							} else {
								target.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImageFile));
								target.setType("image/*");
							}
							
						} catch (IOException e) {}
						// If the image file cannot be written, the intent keeps only its text, and
						// no "friend" entry is added.
						target.setPackage(info.packageName);
						target.setComponent( new ComponentName( info.packageName, info.name));
						// Key choice: a weibo package wins, then an activity name with tencent.mm.
						// Anything else that matched, for example an activity name containing
						// qzone, is stored as qqzone.
						if (info.packageName.contains("com.sina.weibo")) {
							shareIntents.put("weibo", target);
						} else if (info.name.contains("tencent.mm")) {
							shareIntents.put("weixin", target);
						} else {
							shareIntents.put("qqzone", target);
						}
					}
				}
			}
		} 
	}

	public DialogBuilder createDialogBuilder() {
		return new DialogBuilder(this);
	}

	@Override
	public void onClick(View view) {
		// Social cases start their stored intent. share_title closes this screen, timeline first
		// asks through showCancelDialog, and beam registers the Beam callback and shows its
		// dialog.
		switch (view.getId()) {
		case R.id.b_timeline:
			showCancelDialog();
			break;
		case R.id.b_share_title:
			this.finish();
			break;

		case R.id.b_wifi:
			this.startActivity( new Intent(this, InviteByWifiActivity.class));
			break;

		case R.id.b_sms:
			this.sendSms();
			break;
			
		case R.id.b_weixin:
			startActivity((Intent) this.shareIntents.get("weixin"));
			break;

		case R.id.b_friend:
			startActivity((Intent) this.shareIntents.get("friend"));
			break;
			
		case R.id.b_qqzone:
			startActivity((Intent) this.shareIntents.get("qqzone"));
			break;

		case R.id.b_weibo:
			startActivity((Intent) shareIntents.get("weibo"));
			break;
			
		case R.id.b_beam:
			setupBeamShare();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_new);
		// Runs after setContentView because setupButtons looks up views in that layout.
		this.setupButtons();

	}
}
