package com.android.flashmemory.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.FileCopier;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * J18: the sending phone taps send with two picked files and a friend connected; the friend's
 * phone (the same app, through its peer server on 127.0.0.1:5678) takes the share list, downloads
 * both files into Mytrans/<type>/ and both sides show the progress.
 */
@RunWith(RobolectricTestRunner.class)
public class SendReceiveTest {

    /**
     * One app instance plays both phones, so counters and lists below add up both directions.
     */
    private final FlashMemoryApp app = FlashMemoryApp.getInstance();
    /**
     * Ticker texts gathered across polls, so a notice that is later replaced is still remembered.
     */
    private final Set<String> seen = new HashSet<>();

    @Before
    public void setUp() {
        // Gives external storage 100000 blocks total, free and available, so StatFs reads there
        // report space instead of zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        app.releaseStore();
    }

    /**
     * Three files of different kinds are sent and received; each lands in its own folder, with
     * bytes equal to the source.
     */
    @Test
    public void twoPickedFilesArriveUnderTheirTypeFolders() throws Exception {
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        connectFriend();
        MediaFile photo = pick("DCIM/Camera/photo.jpg", "image", 30000);
        MediaFile notes = pick("Download/notes.txt", "other", 1234);
        // An app as the Apps tab gives it: its label, its status and "package:versionCode".
        MediaFile game = pick("data/app/game.apk", "INSTALLED", 4096);
        game.displayName = "Game";
        // The mime type field holds "package:versionCode" for an app.
        game.mimeType = "com.example.game:3";

        tab.findViewById(R.id.refresh_devices).performClick();
        // The sender's notice, then the receiver's: each names its own direction.
        notices();
        assertTrue(seen.contains("3 files being sent"));
        // Six rows: three sent and three received.
        waitUntilFinished(6);
        assertTrue(seen.toString(), seen.contains("3 files received"));

        assertArrayEquals(bytes(photo.path), bytes(FlashMemoryApp.getMytransDir() + "/img/photo.jpg"));
        assertArrayEquals(bytes(notes.path), bytes(FlashMemoryApp.getMytransDir() + "/files/notes.txt"));
        // Images go to img/, other files to files/, and an app to app/ named after its display
        // name plus .apk.
        assertArrayEquals(bytes(game.path), bytes(FlashMemoryApp.getMytransDir() + "/app/Game.apk"));
        // The sender's rows carry the bytes its server sent; the receiver reported its offsets.
        Map<Long, Long> offsets = new HashMap<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.flashmemory.intent.ACTION_UPDATE_RECV_OFFSET".equals(sent.getAction())) {
                // Later broadcasts for a task overwrite earlier ones, so the map keeps each task's
                // last reported offset.
                offsets.put(sent.getLongExtra("taskid", 0), sent.getLongExtra("offset", 0));
            }
        }
        for (HistoryItem item : (List<HistoryItem>) app.getTransferList()) {
            // Every row ends in state 2, the same value the wait loop expects for the whole
            // transfer status.
            assertEquals(2, item.state);
            if ("0".equals(item.direction)) {
                assertEquals(item.size, item.transferredSize);
            }
            // Every row's last reported offset equals its file size, e.g. 1234 for notes.txt.
            assertEquals(Long.valueOf(item.size), offsets.get(item.id));
        }
        // Received files and sent files are counted; the notice opens the transfer screen.
        assertEquals(6, app.getUseCount());
        List<Notification> notices = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The first notice's content intent opens TransActivity.
        assertEquals(TransActivity.class.getName(), shadowOf(notices.get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // The receiver's main tab opened the transfer screen: six rows, all done.
        Intent next = shadowOf(tab).getNextStartedActivity();
        TransActivity trans = Robolectric.buildActivity(TransActivity.class, next).setup().get();
        ListView list = trans.findViewById(R.id.trans_list);
        assertEquals(6, list.getAdapter().getCount());
        int installs = 0;
        for (int i = 0; i < 6; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row reads as done.
            assertEquals(trans.getText(R.string.trans_state_done),
                    ((TextView) row.findViewById(R.id.percent_progress_view)).getText());
            // The app's icon, sent or received, hands the app that is not installed to the installer.
            row.findViewById(R.id.listIconImage).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if ("application/vnd.android.package-archive".equals(opened.getType())) {
                installs++;
            }
        }
        // Only the two game.apk rows, one sent and one received, open with the package-archive
        // type.
        assertEquals(2, installs);
        assertEquals(trans.getString(R.string.format_file_sent, 6) + trans.getString(R.string.status_trans_done),
                ((TextView) trans.findViewById(R.id.status_text)).getText().toString());
    }

    /**
     * When a directory already sits at the target name, the received row ends in state 3 and no
     * .tmp file is left behind.
     */
    @Test
    public void aDownloadThatCannotTakeItsNameIsNotDone() throws Exception {
        // A folder already holds the received file's name, so the download cannot be moved there.
        File target = new File(FlashMemoryApp.getMytransDir(), "files/notes.txt");
        // Creating files/notes.txt/old makes notes.txt a directory, so the finished download
        // cannot take that name.
        new File(target, "old").mkdirs();
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        connectFriend();
        pick("Download/notes.txt", "other", 1234);
        tab.findViewById(R.id.refresh_devices).performClick();
        HistoryItem received = null;
        // Polls at most 200 times, each advancing the looper 100 ms and sleeping 50 ms of real
        // time for the transfer threads, until a row's path matches the target; if none appears,
        // received stays null and the assertion below fails.
        for (int i = 0; i < 200 && received == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (HistoryItem item : (List<HistoryItem>) app.getTransferList()) {
                if (target.getAbsolutePath().equals(item.path)) {
                    received = item;
                }
            }
        }
        assertEquals(3, received.state);
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }

    /**
     * The peer server only hands out a file while a transfer row offers it, and only once.
     */
    @Test
    public void onlyOfferedFilesAreServed() throws Exception {
        connectFriend();
        MediaFile notes = pick("Download/notes.txt", "other", 1234);
        File dest = new File(Environment.getExternalStorageDirectory(), "copy.txt");
        // Request path is "/4" followed by the URL-encoded local path of the file.
        String url = "http://127.0.0.1:5678/4" + URLEncoder.encode(notes.path, "UTF-8");

        // A file that is only ready, not yet offered, is refused and no destination file is
        // created.
        assertFalse(FileCopier.copy(url, dest, false, true, null));
        assertFalse(dest.exists());

        app.moveReadyToTask();
        app.addTransfer(app.buildTransferList(app.getP2pManager().findDevice("127.0.0.1"), app.getTaskList()));
        assertTrue(FileCopier.copy(url, dest, false, true, null));
        assertArrayEquals(bytes(notes.path), bytes(dest.getPath()));
        // An offer is served once: the finished row no longer matches.
        assertFalse(FileCopier.copy(url, dest, false, true, null));
    }

    private void connectFriend() {
        JunkItem friend = new JunkItem();
        friend.setCaption("127.0.0.1");
        friend.setName("Bob");
        friend.setLocation("aa:bb:cc:dd:ee:ff");
        friend.setChecked(true);
        app.addWifiPeer(friend);
    }

    /**
     * Writes size random bytes under external storage, seeded by size so the content is the same
     * on every run, and queues the file as a ready item of the given kind.
     */
    private MediaFile pick(String path, String type, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        MediaFile media = new MediaFile();
        media.displayName = file.getName();
        media.path = file.getPath();
        media.artist = type;
        media.size = size;
        app.addReadyItem(media);
        return media;
    }

    /**
     * Waits until the list holds count rows, the transfer status is 2 and the use count equals
     * count; gives up after 400 rounds.
     */
    private void waitUntilFinished(int count) throws Exception {
        // Finished on both sides and counted on both sides (each side counts on the main thread).
        for (int i = 0; i < 400 && !(app.getTransferList().size() == count && app.getTransferStatus() == 2
                && app.getUseCount() == count); i++) {
            // Main-looper time is advanced by hand because both sides count on the main thread;
            // the real sleep leaves time for the server and download threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            notices();
            Thread.sleep(50);
        }
        // A further 500 ms lets queued main-thread work finish; the assertion only checks the row
        // count, not the status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(count, app.getTransferList().size());
    }

    /**
     * Adds the ticker text of every posted notification to seen.
     */
    private void notices() {
        for (Notification notice : shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            seen.add(notice.tickerText.toString());
        }
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }
}
