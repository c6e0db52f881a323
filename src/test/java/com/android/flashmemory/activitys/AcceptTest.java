/*
 * Tests the receiving side of a join. NewConnectionActivity is built, then the test posts a
 * friend's join request through ServerApi to the app's own peer server over loopback. It then
 * polls app state until the accepted result, the friend's device entry and the fetched avatar
 * appear. Preferences are preset before each test, and the app's store is released after it.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.TestSupport;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.net.ServerApi;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J14: the radar waits to be joined (the home screen's connect button); a friend's join request
 * (/2) is accepted with "ok" (/r) and the friend's avatar is fetched (/5). The test plays the
 * friend with the app's own client calls, so the answer and the avatar come from this app too.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptTest {

    /**
     * The friend's posts come from this same process over loopback, so the friend's device is
     * afterwards looked up under 127.0.0.1.
     */
    private static final String SERVER = "http://127.0.0.1:5678";
    private FlashMemoryApp app;

    @Before
    public void setUp() {
        app = FlashMemoryApp.getInstance();
        // Set before any activity is built, so the radar starts from these values rather than from
        // whatever an earlier test left.
        app.setBoolPref("guide_trans", true);
        app.setFileLimit(256);
        app.setConnectState(256);
    }

    @After
    public void tearDown() {
        app.releaseStore();
    }

    private static BaseItem friend(String name, String avatar) {
        BaseItem friend = new BaseItem();
        friend.setName(name);
        friend.setId(name + "-mac");
        friend.setSubtitle("42");
        // The avatar path goes into the description and the id is the name plus -mac; the asserts
        // read these back as the device's name and location.
        friend.setDescription(avatar);
        return friend;
    }

    @Test
    public void acceptsFriendAndFetchesItsAvatar() throws Exception {
        File avatar = new File(FlashMemoryApp.getHeadDir(), "me.png");
        // Five known bytes, so the fetched copy can be compared byte for byte with the original.
        Files.write(avatar.toPath(), new byte[] {1, 2, 3, 4, 5});
        app.getUserData().setDescription(avatar.getPath());
        NewConnectionActivity radar = Robolectric.buildActivity(NewConnectionActivity.class).setup().get();

        // The immediate answer is wait_resp; the acceptance arrives later as the join result,
        // hence the polling.
        assertEquals("wait_resp", ServerApi.postUserType(SERVER, friend("Bob", "/sdcard/Mytrans/.head/b.png"), 256));
        TestSupport.until(() -> app.getJoinResult() != null);
        assertEquals("ok", app.getJoinResult().label);
        assertEquals(app.getUserData().getName(), app.getJoinResult().item.getName());
        JunkItem bob = app.getP2pManager().findDevice("127.0.0.1");
        assertEquals("Bob", bob.getName());
        assertEquals("Bob-mac", bob.getLocation());
        assertTrue(bob.isChecked());
        assertEquals(259, app.getConnectStep());

        File fetched = new File(FlashMemoryApp.getHeadDir(), "42.png");
        // The fetched file is named 42.png after the subtitle the friend sent, and the device's
        // description switches to that path once the download is done.
        TestSupport.until(() -> fetched.getPath().equals(bob.getDescription()));
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), Files.readAllBytes(fetched.toPath()));
        assertEquals(TransActivity.class.getName(),
                shadowOf(radar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendWithoutAvatarWaitsInTheStripAndFullSeatsAreRefused() throws Exception {
        NewConnectionActivity radar = Robolectric.buildActivity(NewConnectionActivity.class).setup().get();
        // Three checked devices on other addresses take every seat, so the next join is refused
        // outright and no device is added for the friend.
        JunkItem[] seats = new JunkItem[3];
        for (int i = 0; i < 3; i++) {
            seats[i] = new JunkItem();
            seats[i].setCaption("192.0.2." + (i + 2));
            seats[i].setLocation("seat" + i);
            seats[i].setChecked(true);
            app.getP2pManager().addDevice(seats[i]);
        }
        assertEquals("all seats taken", ServerApi.postUserType(SERVER, friend("Carol", null), 256));
        assertNull(app.getP2pManager().findDevice("127.0.0.1"));

        // Freeing one seat is enough for the same request to be accepted.
        app.getP2pManager().removeDevice(seats[2]);
        assertEquals("wait_resp", ServerApi.postUserType(SERVER, friend("Carol", null), 256));
        TestSupport.until(() -> app.getJoinResult() != null);
        assertEquals("ok", app.getJoinResult().label);
        assertTrue(app.getP2pManager().findDevice("127.0.0.1").isChecked());
        // Carol sent no avatar, yet she still gets a row in the peer strip, and the waiting
        // caption names her.
        ViewGroup strip = radar.findViewById(R.id.layout_peer_list);
        assertEquals(1, strip.getChildCount());
        assertEquals("Carol", ((TextView) strip.getChildAt(0).findViewById(R.id.info_user_name)).getText().toString());
        assertEquals(radar.getString(R.string.search_nfc_waiting, "Carol"),
                ((TextView) radar.findViewById(R.id.connected_panel).findViewById(R.id.text_caption)).getText().toString());

        // Carol leaves (/d): she is taken off the strip.
        assertTrue(ServerApi.postDisconnect(SERVER));
        // The disconnect answer returns at once, but the row is removed on the main thread, so the
        // test polls.
        TestSupport.until(() -> strip.getChildCount() == 0);
        assertNull(app.getP2pManager().findDevice("127.0.0.1"));
    }
}
