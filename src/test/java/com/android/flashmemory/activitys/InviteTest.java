/*
 * Opens InviteNewActivity from the home's side menu and checks each invite route. Wi-Fi serves the
 * app's package over HTTP on port 5678 until the screen is destroyed. A Bluetooth share is chosen
 * among the ACTION_SEND handlers, SMS opens the composer, a missing SIM turns off only the SMS
 * button, and beam offers the package while its dialog shows. installedApk writes known bytes and
 * points the app's package path at them, so tests can compare what is served or sent. The NfcRadio
 * shadow applies to every test here.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.NfcRadio;
import com.android.flashmemory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22 and J23: invite a friend who lacks the app, from the home side menu's invite entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcRadio.class)
public class InviteTest {

    @After
    public void tearDown() {
        FlashMemoryApp.getInstance().releaseStore();
    }

    /** The APK the app was installed from (under Robolectric publicSourceDir names no file). */
    private static byte[] installedApk() throws IOException {
        FlashMemoryApp app = FlashMemoryApp.getInstance();
        File apk = new File(app.getCacheDir(), "base.apk");
        byte[] bytes = "PK\3\4 the app's own package".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes);
        }
        // The path is set both on the app's own ApplicationInfo and on the copy the shadow package
        // manager holds, so lookups through either one find the written file.
        app.getApplicationInfo().publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.publicSourceDir = apk.getPath();
        // The bytes are returned so a test can compare them with what the invite serves.
        return bytes;
    }

    /** An installed app whose activity takes ACTION_SEND of any type. */
    private static void installSendTarget(String pkg, String activity) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(FlashMemoryApp.getInstance().getPackageManager()).installPackage(info);
        ComponentName name = new ComponentName(pkg, activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "*/*");
        // Implicit startActivity resolution needs CATEGORY_DEFAULT, so without it the filter would
        // not match a send intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(FlashMemoryApp.getInstance().getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(FlashMemoryApp.getInstance().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private static InviteNewActivity openInvite() {
        // setup runs the home through create, start, resume and visible, so its invite entry can
        // be clicked.
        Activity home = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        home.findViewById(R.id.id_invite).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(InviteNewActivity.class, next).setup().get();
    }

    private static Dialog confirm(InviteNewActivity invite, int button) {
        // Clicks an invite button, then accepts its dialog with the positive button.
        invite.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        // Idling runs work the accept posts to the main looper before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void wifiInviteServesTheApkAtTheShownAddress() throws Exception {
        byte[] apk = installedApk();
        InviteNewActivity invite = openInvite();
        invite.findViewById(R.id.b_wifi).performClick();
        ActivityController<InviteByWifiActivity> wifi = Robolectric.buildActivity(InviteByWifiActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup();
        TextView code = wifi.get().findViewById(R.id.invite_code);
        TextView url = wifi.get().findViewById(R.id.invite_url);
        // Right after setup the code text is fixed and the address is still empty.
        assertEquals("MYTRANS-INVIT", code.getText().toString());
        assertEquals("", url.getText().toString());

        // Six simulated seconds must pass before the address is filled; any host is accepted, but
        // the port must be 5678 and the path /0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The test device has no Wi-Fi address, so the friend's browser is played on loopback.
        String shown = url.getText().toString();
        assertTrue(shown, shown.matches("http://[^/]+:5678/0"));
        // Only the host is swapped for loopback; the port and path stay as shown, and the body
        // must equal the bytes installedApk wrote.
        try (InputStream in = new URL(shown.replaceFirst("//[^/]+:", "//127.0.0.1:")).openStream()) {
            assertArrayEquals(apk, in.readAllBytes());
        }

        wifi.get().findViewById(R.id.wifi_direct_close_btn).performClick();
        assertTrue(wifi.get().isFinishing());
        // Robolectric does not run lifecycle callbacks on finish, so the controller drives pause,
        // stop and destroy.
        wifi.pause().stop().destroy();
        // Any IOException here means the server stopped once the screen was destroyed.
        try {
            new URL("http://127.0.0.1:5678/0").openStream().close();
            fail("the APK is still served after the invite screen closed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void bluetoothSendsTheApkThroughTheBluetoothShare() throws Exception {
        installedApk();
        installSendTarget("com.example.mail", "com.example.mail.Compose");
        // With two send targets installed, the code must select the Bluetooth launcher by
        // component rather than use the first handler.
        installSendTarget("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        InviteNewActivity invite = openInvite();
        Dialog dialog = confirm(invite, R.id.b_timeline);

        ShadowActivity.IntentForResult sent = shadowOf(invite).getNextStartedActivityForResult();
        // The share is started for a result with request code 8192.
        assertEquals(8192, sent.requestCode);
        assertEquals(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"),
                sent.intent.getComponent());
        Uri stream = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // EXTRA_STREAM points at the package path installedApk set.
        assertEquals(invite.getApplicationInfo().publicSourceDir, stream.getPath());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutABluetoothShareItSaysSo() throws Exception {
        installedApk();
        // With only a non-Bluetooth handler installed, nothing starts and a toast shows the
        // can_not_find_bt text.
        installSendTarget("com.example.mail", "com.example.mail.Compose");
        InviteNewActivity invite = openInvite();
        confirm(invite, R.id.b_timeline);
        assertNull(shadowOf(invite).getNextStartedActivity());
        assertEquals(invite.getString(R.string.can_not_find_bt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsOpensTheComposerWithTheInvitation() {
        InviteNewActivity invite = openInvite();
        invite.findViewById(R.id.b_sms).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // smsto: carries no number, so the user picks the recipient; the body joins the title and
        // content strings with no separator.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(invite.getString(R.string.share_title) + invite.getString(R.string.share_content),
                sms.getStringExtra("sms_body"));
    }

    @Test
    public void withoutASimOnlyTheSmsButtonIsOff() {
        TelephonyManager phone = FlashMemoryApp.getInstance().getSystemService(TelephonyManager.class);
        // The SIM state is set before openInvite, so it is already in place when the screen builds
        // its buttons.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        InviteNewActivity invite = openInvite();
        assertFalse(invite.findViewById(R.id.b_sms).isEnabled());
        assertTrue(invite.findViewById(R.id.b_wifi).isEnabled());
        assertTrue(invite.findViewById(R.id.b_beam).isEnabled());
    }

    @Test
    public void beamOffersTheApkWhileItsDialogShows() throws Exception {
        installedApk();
        InviteNewActivity invite = openInvite();
        invite.findViewById(R.id.b_beam).performClick();
        // beamUris is the callback the beam click registered; called with a null event, it returns
        // one file URI for the package path.
        Uri[] uris = NfcRadio.beamUris.createBeamUris(null);
        assertArrayEquals(new Uri[] { Uri.fromFile(new File(invite.getApplicationInfo().publicSourceDir)) }, uris);

        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the beam dialog clears the callback, so the package is offered only while the
        // dialog shows.
        assertNull(NfcRadio.beamUris);
    }
}
