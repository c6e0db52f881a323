/*
 * Covers files shared in from other apps and pairing by NFC taps. Each test builds an intent as
 * the system would, and checks through the package manager that the manifest routes it to the
 * expected screen. It then builds that screen and inspects the ready-send list, the texts, the NFC
 * push message and the screens or services started next. NfcRadio is installed as a shadow so the
 * adapter's push callbacks can be pulled out and called directly. Helper files are zero-filled and
 * placed under external storage or the app's private files directory. A stub provider answers a
 * gallery URI with a real path.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.NfcRadio;
import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.services.ShareService;
import com.android.flashmemory.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24: files shared in from another app, and pairing by an NFC tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcRadio.class)
public class ShareInTest {

    @After
    public void tearDown() {
        FlashMemoryApp.getInstance().releaseStore();
    }

    /** A gallery app's provider: its content URIs answer the file's path in the _data column. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; every query
         * answers with it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The single row holds only the path, so it fits a query for exactly one column;
            // asking for more would make addRow throw for the width mismatch.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every URI reports a JPEG type, whatever its path.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The write methods are inert stubs; the tests only read from this provider.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static File file(String dir, String name, int size) throws Exception {
        // A null dir selects the app's own files directory, used to test refusing the app's own
        // file. Any other dir is created under external storage.
        File parent = dir == null ? FlashMemoryApp.getInstance().getFilesDir()
                : new File(Environment.getExternalStorageDirectory(), dir);
        parent.mkdirs();
        File file = new File(parent, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zero, so only the length matters; a size of 0 leaves an empty
            // file.
            out.write(new byte[size]);
        }
        return file;
    }

    /** Hands the intent on as the system does: to the app's entry that the manifest declares for it. */
    private static <T extends Activity> T deliver(Class<T> type, Intent intent) {
        FlashMemoryApp app = FlashMemoryApp.getInstance();
        // Resolves the implicit intent and takes the first match. If the manifest declares none,
        // get(0) throws and the test fails.
        String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        assertEquals(type.getName(), name);
        // The explicit class name is set only after resolution, so the check above tests the
        // manifest's filter and not this explicit target.
        return Robolectric.buildActivity(type, intent.setClassName(app, name)).setup().get();
    }

    private static Intent tap(String mime, String key, String mac, String name) {
        // Three records of one MIME type carry the key, MAC and name in that order, the same
        // layout as the app's own push message, where records[2] holds the name.
        NdefMessage message = new NdefMessage(NdefRecord.createMime(mime, key.getBytes()),
                NdefRecord.createMime(mime, mac.getBytes()), NdefRecord.createMime(mime, name.getBytes()));
        // Typed with the same MIME, so resolving ACTION_NDEF_DISCOVERED depends on which screen
        // declares that type.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(mime)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
    }

    private static NfcRadio nfc() {
        // Shadow.extract returns the NfcRadio installed by @Config, whose stored callbacks the
        // tests call directly.
        return Shadow.extract(FlashMemoryApp.getInstance().getNfcManager().getNfcAdapter());
    }

    @Test
    public void sendMultipleOffersTheFilesAndPushesThemByNfc() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file("DCIM", "beach.jpg", 2048)));
        uris.add(Uri.fromFile(file("Music", "song.mp3", 1024)));
        // The third URI is an empty file. The assertions below expect two entries totalling 2048 +
        // 1024 = 3072 bytes, so the empty file is left out.
        uris.add(Uri.fromFile(file("Music", "empty.mp3", 0)));
        NewShareActivity share = deliver(NewShareActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));

        FlashMemoryApp app = FlashMemoryApp.getInstance();
        assertEquals(2, app.getReadySendList().size());
        assertEquals(share.getString(R.string.text_share_summary, 2, StringUtils.formatSize(3072)),
                ((TextView) share.findViewById(R.id.text_count)).getText().toString());
        // Asks the registered push callback for the message it would beam; a null event is all it
        // gets here.
        NdefRecord[] records = nfc().getNdefPushMessageCallback().createNdefMessage(null).getRecords();
        assertEquals("application/com.android.flashmemory.share", new String(records[0].getType()));
        // Only the key's length, five bytes, is checked, not its bytes.
        assertEquals(5, records[0].getPayload().length);
        assertEquals(app.getUserData().getName(), new String(records[2].getPayload()));

        share.findViewById(R.id.btn_share_action).performClick();
        assertEquals(NewConnectionActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // 514 is the file limit the share action is expected to set before the connection screen
        // opens.
        assertEquals(514, app.getFileLimit());
        assertTrue(share.isFinishing());
    }

    @Test
    public void sendOfAGalleryPhotoIsOfferedUntilBack() throws Exception {
        // A real 512-byte file whose path the provider hands back, so the screen can resolve the
        // content URI to a path and size.
        GalleryProvider.path = file("DCIM", "cat.jpg", 512).getPath();
        // Registered under the same authority as the URI below.
        Robolectric.setupContentProvider(GalleryProvider.class, "com.example.gallery");
        NewShareActivity share = deliver(NewShareActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/images/7")));
        MediaFile offered = (MediaFile) FlashMemoryApp.getInstance().getReadySendList().get(0);
        assertEquals(GalleryProvider.path, offered.getPath());
        assertEquals(512, offered.getSize());

        // The offer stays in the ready list until back finishes the screen.
        share.onBackPressed();
        assertTrue(share.isFinishing());
    }

    @Test
    public void aFileOfTheAppItselfIsRefused() throws Exception {
        // The file sits in the app's private files directory, so the share is refused with a toast
        // and the screen finishes at once.
        NewShareActivity share = deliver(NewShareActivity.class, new Intent(Intent.ACTION_SEND).setType("*/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file(null, "secret.db", 64))));
        assertEquals(share.getString(R.string.text_share_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void nfcTapJoinsTheSenderAndReceivesInTheBackground() throws Exception {
        // This share MIME type goes to ReceiveShareNdefActivity, while the home variant used below
        // resolves to MainTabActivity.
        ReceiveShareNdefActivity nfc = deliver(ReceiveShareNdefActivity.class,
                tap("application/com.android.flashmemory.share", "QWERT", "02:00:00:00:00:07", "Ann"));
        FlashMemoryApp app = FlashMemoryApp.getInstance();
        // The NFC screen waits on the confirmation screen's result; the intent is kept so a result
        // can be sent back later.
        ShadowActivity.IntentForResult wait = shadowOf(nfc).getNextStartedActivityForResult();
        assertEquals(WaitFriendToConfirmActivity.class.getName(), wait.intent.getComponent().getClassName());
        // The MAC and name from the tapped tag become the device to connect to.
        JunkItem sender = app.getP2pManager().getDevice();
        assertEquals("02:00:00:00:00:07", sender.getLocation());
        assertEquals("Ann", sender.getName());

        // The sender, now in the same Wi-Fi Direct group, asks to join; the "ok" answer starts
        // receiving in the background.
        ServerApi.postUserType("http://127.0.0.1:5678", app.getUserData(), 259);
        // The server answers on another thread. The loop idles the main looper and sleeps 50 ms
        // until a service start shows up, up to 100 rounds, about five seconds.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(ShareService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Cancelling the confirmation screen makes the NFC screen finish.
        shadowOf(nfc).receiveResult(wait.intent, Activity.RESULT_CANCELED, null);
        assertTrue(nfc.isFinishing());
    }

    @Test
    public void nfcTapOnTheHomeScreenConnectsToTheTapper() throws Exception {
        MainTabActivity tab = deliver(MainTabActivity.class,
                tap("application/com.android.flashmemory.home", "ZXCVB", "02:00:00:00:00:09", "Bob"));
        FlashMemoryApp app = FlashMemoryApp.getInstance();
        // These values for level, step, file limit and state are what a tap on the home screen is
        // expected to set.
        assertEquals(259, app.getP2pManager().getDevice().getLevel());
        assertEquals(258, app.getConnectStep());
        assertEquals(260, app.getFileLimit());
        assertEquals(259, app.getConnectState());
        // a second searching step keeps one sweep of three dots
        app.setConnectStep(257);
        // Idling runs the step change on the main thread before the radar's children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tab.radarLayout.getChildCount());
    }

    @Test
    public void homePushAsksToInviteAFriendWhoDoesNotAnswer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A fresh HomeActivity registers a push callback whose first record uses the home MIME
        // type.
        NdefRecord[] records = nfc().getNdefPushMessageCallback().createNdefMessage(null).getRecords();
        assertEquals("application/com.android.flashmemory.home", new String(records[0].getType()));
        // Reporting the push as complete makes the home screen start the tabs, which are then
        // built from that very intent.
        nfc().getOnNdefPushCompleteCallback().onNdefPushComplete(null);
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Ten seconds pass with no answer before the invite dialog is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals(tab.getText(R.string.invite_friend_tip), ((TextView) invite.findViewById(R.id.message)).getText());
        // The click's follow-up work is posted, so the looper is idled before checking which
        // screen started.
        invite.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InviteNewActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
