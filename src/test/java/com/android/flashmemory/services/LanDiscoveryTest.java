/*
 * Runs the app's LAN discovery service on the test machine's real network and plays other phones
 * by sending a multicast hello and posting /l and /hb requests to the app's own server. lanFriend
 * finds an entry of the app's list by its caption address, and lanNotices counts new-friend
 * broadcasts, so each step shows as one more entry and one more notice. The service is shut down
 * through its static method in tearDown, before the store is released.
 */
package com.android.flashmemory.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.TestSupport;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J16: on a LAN (with multicast), a friend's hello shows it and gets our /l answer, a friend's /l
 * shows it, /hb answers. A friend at our own address gets our /l back to this app.
 */
@RunWith(RobolectricTestRunner.class)
public class LanDiscoveryTest {

    private static final String SERVER = "http://127.0.0.1:5678";
    private FlashMemoryApp app;

    @Before
    public void setUp() {
        app = FlashMemoryApp.getInstance();
        app.initStore();
        TestSupport.onWifi(app);
    }

    @After
    public void tearDown() {
        LanJoinScanService.shutdown();
        app.releaseStore();
    }

    private JunkItem lanFriend(String ip) {
        // The list can be null before any friend is found, so the polls below must tolerate that.
        if (app.getAppList() != null) {
            for (Object item : app.getAppList()) {
                if (ip.equals(((JunkItem) item).getCaption())) {
                    return (JunkItem) item;
                }
            }
        }
        return null;
    }

    private int lanNotices() {
        int count = 0;
        for (android.content.Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.flashmemory.ACTION_NOTICE_LAN_NEW_AP".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void helloAndLoginShowLanFriends() throws Exception {
        // LAN-only mode, as MainTabActivity starts it.
        app.setFileLimit(261);
        LanJoinScanService.init(app);
        // Without multicast there is no data service, and the message says so here instead of
        // leaving a later timeout to explain it.
        assertNotNull("no multicast on this network", app.getDataService());
        String ip = app.getLocalIp();
        assertNotNull("no IPv4 LAN address", ip);
        // Keeps everything up to and including the last dot, so appending 77 builds an address on
        // our own subnet.
        String subnet = ip.substring(0, ip.lastIndexOf('.') + 1);

        try (MulticastSocket socket = new MulticastSocket()) {
            // The hello uses our own address, so the entry is keyed by it and our /l answer comes
            // back to this app.
            byte[] hello = ("1;" + ip + ";cc%3Acc%3A01;Carol").getBytes("UTF-8");
            socket.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("224.224.224.224"), 14445));
        }
        TestSupport.until(() -> lanFriend(ip) != null);
        // A hello gives level 260 and exactly one new-friend notice.
        assertEquals(260, lanFriend(ip).getLevel());
        assertEquals(1, lanNotices());
        // Our /l answer to Carol carries our own name.
        TestSupport.until(() -> app.getUserData().getName().equals(lanFriend(ip).getName()));

        // Dave answers our hello with /l; a malformed answer and one from another subnet are dropped.
        assertTrue(ServerApi.postLogin(SERVER, "1;" + subnet + "77;dd%3A01;Dave"));
        // An address that is not an IPv4 literal is dropped, yet the request still returns true.
        assertTrue(ServerApi.postLogin(SERVER, "1;not-an-ip;dd%3A02;Eve"));
        // An address outside our subnet is dropped the same way; the counts of two entries and two
        // notices show that neither was added.
        assertTrue(ServerApi.postLogin(SERVER, "1;203.0.113.9;dd%3A03;Frank"));
        TestSupport.until(() -> lanFriend(subnet + "77") != null);
        assertEquals("Dave", lanFriend(subnet + "77").getName());
        assertEquals(2, app.getAppList().size());
        assertEquals(2, lanNotices());

        // /hb only has to answer; it adds no entry.
        assertTrue(ServerApi.postHeartbeat(SERVER));
    }
}
