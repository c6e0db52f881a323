package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.TestSupport;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.storage.HistoryStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * J19: a transfer in progress is stopped from the transfer screen's back, after a "no";
 * running out of storage shows a notice whose OK ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferCancelTest {

    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @After
    public void tearDown() {
        app.releaseStore();
    }

    @Test
    public void backStopsATransferInProgressOnlyAfterYes() throws Exception {
        // One million blocks, all free and available, leave the receiving side room to start
        // copying.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // The friend is this phone's own server; a large video is on its way to it, and the
        // transfer screen is open.
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        app.addWifiPeer(friend());
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/big.mp4");
        video.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            // 1L << 30 is 1,073,741,824 bytes, large enough that the copy is still running when
            // back is pressed.
            out.setLength(1L << 30);
        }
        MediaFile media = new MediaFile();
        media.displayName = video.getName();
        media.path = video.getPath();
        // The landing path expected below places this file under video/.
        media.artist = "video";
        media.size = video.length();
        app.addReadyItem(media);
        // Refreshing the devices sends the ready file to the checked peer.
        tab.findViewById(R.id.refresh_devices).performClick();
        TransActivity trans = Robolectric.buildActivity(TransActivity.class).setup().get();
        File landed = new File(FlashMemoryApp.getMytransDir(), "video/big.mp4");
        // The receiver writes to a .tmp beside the final name; bytes in it show the copy has
        // begun.
        File partial = new File(landed.getPath() + ".tmp");
        // Up to 2000 rounds of 5 ms, about ten seconds plus idling.
        for (int i = 0; i < 2000 && partial.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        trans.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(trans.getText(R.string.not_standard_exit_title),
                ((TextView) dialog.findViewById(R.id.title)).getText());
        // No keeps the transfer running: the screen stays open and the first item's state is still
        // 1.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(trans.isFinishing());
        assertEquals(1, ((HistoryItem) app.getTransferList().get(0)).state);

        trans.onBackPressed();
        // Yes stops the transfer, and idling runs the click's posted work.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trans.isFinishing());
        // Both sides stop copying at once: the partial file stops growing and nothing lands.
        long stopped = partial.length();
        // Two one-second runs give any copying still in flight time to show. Growth under 1L <<
        // 24, 16,777,216 bytes, counts as stopped.
        TestSupport.runFor(1000);
        TestSupport.runFor(1000);
        assertTrue(partial.length() - stopped < (1L << 24));
        assertFalse(landed.exists());
        // Every transfer item ends with state 3, the same value the history rows below carry.
        for (HistoryItem item : (List<HistoryItem>) app.getTransferList()) {
            assertEquals(3, item.state);
        }
        // One cancelled row a side, and nothing counted.
        List<HistoryItem> history = HistoryStore.getInstance(app).readAll();
        // Two rows, one for the sending side and one for the receiving side, since both run in
        // this process.
        assertEquals(2, history.size());
        for (HistoryItem row : history) {
            assertEquals(3, row.state);
        }
        // A cancelled transfer adds nothing to the use count.
        assertEquals(0, app.getUseCount());
    }

    @Test
    public void noStorageNoticeEndsTheSession() throws Exception {
        // 100 blocks with none free or available leave the receiver no room, which brings up the
        // busy notice.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        // The friend is this phone's own server, which takes the share list and the disconnect.
        app.addWifiPeer(friend());
        TransActivity trans = startShare();
        // Up to 100 rounds of idle(), each moving the clock 100 ms and sleeping 50 ms.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(trans.getText(R.string.phone_device_busy),
                ((TextView) dialog.findViewById(R.id.title)).getText());
        dialog.findViewById(R.id.positiveButton).performClick();
        for (int i = 0; i < 100 && app.getP2pManager().findDevice("127.0.0.1") != null; i++) {
            idle();
        }
        assertTrue(trans.isFinishing());
        assertNull(app.getP2pManager().findDevice("127.0.0.1"));
        for (HistoryItem item : (List<HistoryItem>) app.getTransferList()) {
            assertEquals(3, item.state);
        }
        // The photo that was offered never lands under img/.
        assertFalse(new File(FlashMemoryApp.getMytransDir(), "img/photo.jpg").exists());
    }

    private JunkItem friend() {
        JunkItem friend = new JunkItem();
        // findDevice looks the peer up by this caption, the phone's own address.
        friend.setCaption("127.0.0.1");
        friend.setName("Bob");
        friend.setLocation("aa:bb:cc:dd:ee:ff");
        // Checked, so the peer is picked as a target.
        friend.setChecked(true);
        return friend;
    }

    /**
     * Two files shared in from another app, then the transfer screen as the connection screen
     * opens it once the friend accepted.
     */
    private TransActivity startShare() throws Exception {
        for (String path : new String[] {"DCIM/photo.jpg", "Download/notes.txt"}) {
            File file = new File(Environment.getExternalStorageDirectory(), path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 2048 zero bytes per file.
                out.write(new byte[2048]);
            }
            MediaFile media = new MediaFile();
            media.displayName = file.getName();
            media.path = file.getPath();
            // The category follows the extension: .jpg is image, anything else is other.
            media.artist = path.endsWith(".jpg") ? "image" : "other";
            media.size = file.length();
            app.addReadyItem(media);
        }
        // 514 matches the file limit the share screen sets before it opens the connection screen,
        // as ShareInTest expects.
        app.setFileLimit(514);
        return Robolectric.buildActivity(TransActivity.class).setup().get();
    }

    /**
     * Moves the paused clock 100 ms and also sleeps 50 ms of real time, so both posted main-thread
     * work and background threads can progress.
     */
    private static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }
}
