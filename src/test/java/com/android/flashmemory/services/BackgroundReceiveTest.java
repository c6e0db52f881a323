/*
 * Runs a receive end to end with no activity open. ShareService is started, and a remembered
 * device address lets the friend's join through. An offer of two files is then posted, and the
 * test polls until the service stops itself. The friend's requests go to the app's own server at
 * the loopback address, so this same app serves the files it fetches. Results are checked three
 * ways: the copied bytes, the final states of the history rows, and the notification posted for
 * the receive.
 */
package com.android.flashmemory.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.net.ServerApi;
import com.android.flashmemory.storage.ConnectionStore;
import com.android.flashmemory.storage.HistoryStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * J21: with no screen open, ShareService accepts a known friend and receives what it offers; a
 * file the friend deleted meanwhile fails alone, and the service stops once all are finished.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiveTest {

    private static final String FRIEND = "http://127.0.0.1:5678";

    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @After
    public void tearDown() {
        app.releaseStore();
    }

    @Test
    public void serviceReceivesFromAKnownFriendAndStops() throws Exception {
        // Registers plenty of free blocks for external storage so the receive has room for both
        // files.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        app.initStore();
        // Saving the address as auto-accept before the join lets the service accept without a
        // screen; the join below uses the same address as its id.
        ConnectionStore.getInstance(app).saveAutoAccept("aa:bb:cc:dd:ee:ff");
        // The first broadcast the app sends after the service starts must carry the hidden-receive
        // action.
        ShareService service = Robolectric.buildService(ShareService.class).create().startCommand(0, 1).get();
        assertEquals("com.android.flashmemory.ACTION_SHARE_RECEIVE_HIDDEN",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // The friend joins: known from an earlier pairing, it is accepted without a screen.
        JunkItem me = new JunkItem();
        me.setName("Bob");
        me.setId("aa:bb:cc:dd:ee:ff");
        me.setSubtitle("42");
        // The join answers wait_resp at once; the acceptance arrives through the main looper,
        // which the idle call drains.
        assertEquals("wait_resp", ServerApi.postUserType(FRIEND, me, 256));
        shadowOf(Looper.getMainLooper()).idle();
        JunkItem friend = app.getP2pManager().findDevice("127.0.0.1");
        assertTrue(friend.isChecked());

        // It offers a photo and a song, and deletes the song before it is fetched.
        List<MediaFile> offer = new ArrayList<>();
        offer.add(file("DCIM/beach.jpg", "image"));
        offer.add(file("Music/song.mp3", "audio"));
        // The transfer list is registered before the song is deleted, so the second item exists in
        // the app's list but its source is gone when it is fetched.
        app.addTransfer(app.buildTransferList(friend, offer));
        new File(offer.get(1).path).delete();
        ServerApi.postShareList(FRIEND, offer);
        // Polls for up to 200 rounds of 100 ms of looper time plus 50 ms of real sleep, about 10 s
        // of wall time, and ends early once the service stops itself.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // The photo lands under img in the app's folder with identical bytes, and the song leaves
        // no file under music.
        assertArrayEquals(Files.readAllBytes(new File(offer.get(0).path).toPath()),
                Files.readAllBytes(new File(FlashMemoryApp.getMytransDir(), "img/beach.jpg").toPath()));
        assertFalse(new File(FlashMemoryApp.getMytransDir(), "music/song.mp3").exists());
        int done = 0;
        int failed = 0;
        for (HistoryItem row : HistoryStore.getInstance(app).readAll()) {
            // Only rows with direction 1 are counted; one must end in the state counted as done
            // and one in the state counted as failed.
            if ("1".equals(row.direction)) {
                done += row.state == 2 ? 1 : 0;
                failed += row.state == 3 ? 1 : 0;
            }
        }
        assertEquals(1, done);
        assertEquals(1, failed);
        // The receive notice is posted under the first received file's task id.
        assertEquals("2 files received", shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification((int) offer.get(0).taskId).tickerText.toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static MediaFile file(String path, String type) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file's content is its own path, so every file is non-empty and distinct.
            out.write(path.getBytes("UTF-8"));
        }
        MediaFile media = new MediaFile();
        media.displayName = file.getName();
        media.path = file.getPath();
        media.artist = type;
        media.size = file.length();
        media.setState(1);
        // taskId is crc32Of of the relative path; the notification check reads the notification
        // posted under the first file's value.
        media.taskId = FlashMemoryApp.crc32Of(path);
        return media;
    }
}
