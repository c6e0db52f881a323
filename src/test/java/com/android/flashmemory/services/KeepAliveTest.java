/*
 * Seeds the app's device list with ready friends, each with two transfer items, and runs the app's
 * server to check how the keep-alive sweep and a /d request prune that list. The friend helper
 * sets the last-seen time through setSize, and states reads each friend's item states from the
 * shared transfer list, so the tests check both the device list and the items. lastDisconnect
 * scans every broadcast sent so far and returns the newest disconnect notice. The server and the
 * store are per test and are stopped and released in tearDown.
 */
package com.android.flashmemory.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.TestSupport;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.net.ServerApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: ready friends are probed with /1 and dropped when unseen for 30 s; a friend that leaves
 * sends /d, which removes it and ends its pending items.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    private FlashMemoryApp app;

    @Before
    public void setUp() {
        app = FlashMemoryApp.getInstance();
        app.initStore();
    }

    @After
    public void tearDown() {
        app.stopServer();
        app.releaseStore();
    }

    /** A ready friend last seen secondsAgo, with two files offered to it. */
    private JunkItem friend(String name, String ip, int level, int secondsAgo) {
        JunkItem friend = new JunkItem();
        friend.setName(name);
        // The caption holds the friend's address; findDevice looks friends up by it, and states
        // matches item keys against the same string.
        friend.setCaption(ip);
        friend.setLocation(name + "-mac");
        friend.setLevel(level);
        friend.setChecked(true);
        // The last-seen time is kept in the size field as epoch milliseconds, so secondsAgo 20
        // stores now minus 20000.
        friend.setSize(System.currentTimeMillis() - secondsAgo * 1000L);
        app.getP2pManager().addDevice(friend);
        List<MediaFile> files = new ArrayList<>();
        for (String path : new String[] {"/sdcard/DCIM/" + name + "1.jpg", "/sdcard/Music/" + name + "2.mp3"}) {
            MediaFile file = new MediaFile();
            file.setPath(path);
            files.add(file);
        }
        // Each friend gets two items, so every states() list has exactly two entries.
        app.addTransfer(app.buildTransferList(friend, files));
        return friend;
    }

    private List<Integer> states(String ip) {
        List<Integer> states = new ArrayList<>();
        for (Object item : app.getTransferList()) {
            if (ip.equals(((HistoryItem) item).key)) {
                states.add(((HistoryItem) item).getState());
            }
        }
        return states;
    }

    private Intent lastDisconnect() {
        // Keeps overwriting so the result is the newest disconnect broadcast, or null when none
        // has been sent.
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT".equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void probedFriendStaysAndFriendUnseenFor30sIsDropped() throws Exception {
        JunkItem alice = friend("Alice", "127.0.0.1", 256, 20);
        // Bob's and Carol's phones answer nothing: names the test JVM cannot resolve, so no
        // probe leaves this machine.
        JunkItem bob = friend("Bob", "bob.invalid", 256, 31);
        // Last seen 60 s ago but at level 260, and it must survive the sweep, so the 30 s cut-off
        // does not drop a friend at this level.
        JunkItem carol = friend("Carol", "carol.invalid", 260, 60);
        // Taken before the server starts: it is start minus 20000 ms, so any probe that refreshes
        // this friend shows as a larger value.
        long before = alice.getSize();
        app.startServer();
        // Waits with no time limit until the sweep removes the friend last seen 31 s ago; a sweep
        // that never runs hangs the test here.
        while (app.getP2pManager().findDevice("bob.invalid") != null) {
            Thread.sleep(50);
        }
        // Removal ends both of that friend's items with state 3.
        assertEquals(Arrays.asList(3, 3), states("bob.invalid"));
        // Exceeding before + 15000 needs a refresh to within 5 s of the start, which only an
        // answered /1 probe to the app's own server on loopback provides.
        TestSupport.until(() -> alice.getSize() > before + 15000);
        shadowOf(Looper.getMainLooper()).idle();
        // The notice carries the dropped friend's level, 256, and its address.
        assertEquals(256, lastDisconnect().getIntExtra("DISCONNETCT_USER_TYPE", 0));
        assertEquals("bob.invalid", lastDisconnect().getStringExtra("ip"));
        assertNotNull(app.getP2pManager().findDevice("127.0.0.1"));
        assertNotNull(app.getP2pManager().findDevice("carol.invalid"));
        assertEquals(Arrays.asList(0, 0), states("127.0.0.1"));
        assertTrue(carol.isChecked());
        // The dropped friend's last-seen time was never refreshed: at 31 s old it stays below the
        // first friend's starting value of 20 s old.
        assertTrue(bob.getSize() < before);
    }

    @Test
    public void friendLeavingWithDisconnectIsRemovedAndItsPendingItemsEnd() throws Exception {
        friend("Alice", "127.0.0.1", 256, 0);
        friend("Bob", "bob.invalid", 256, 0);
        // What Alice's DisconnectTask sends when she leaves.
        assertTrue(ServerApi.postDisconnect("http://127.0.0.1:5678"));
        TestSupport.until(() -> lastDisconnect() != null);
        assertEquals("127.0.0.1", lastDisconnect().getStringExtra("ip"));
        // Only the sender is removed and only its items end in state 3; the other friend and its
        // items stay untouched.
        assertNull(app.getP2pManager().findDevice("127.0.0.1"));
        assertEquals(Arrays.asList(3, 3), states("127.0.0.1"));
        assertNotNull(app.getP2pManager().findDevice("bob.invalid"));
        assertEquals(Arrays.asList(0, 0), states("bob.invalid"));
    }
}
