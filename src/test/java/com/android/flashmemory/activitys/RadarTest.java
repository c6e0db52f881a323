/*
 * Checks what the radar screen (NewConnectionActivity) places in its ring of found devices and
 * what its action button does. Found devices come from three sources: Wi-Fi scan results whose
 * SSIDs carry the app's S#T or S#TS prefixes, LAN friends added to the app, and Wi-Fi Direct
 * services reported through P2pRadio. The first test reaches the radar the way a user does, from
 * the home start button through the main tab's refresh button with a photo ready. The second opens
 * it directly with openRadar. The button either opens a receiving hotspot or, when files are
 * ready, a sending hotspot plus the transfer screen.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.P2pRadio;
import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowScanResult;

/** J12: the radar shows this app's hotspots, LAN friends and Wi-Fi Direct friends; its button opens our own hotspot. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    /**
     * Shared singleton, fetched before each test and released after it.
     */
    private FlashMemoryApp app;

    @Before
    public void setUp() {
        app = FlashMemoryApp.getInstance();
    }

    @After
    public void tearDown() {
        app.releaseStore();
    }

    /**
     * Sets guide_trans and the given file-limit mode on the app before the radar is built, since
     * the activity reads them while it starts.
     */
    private NewConnectionActivity openRadar(int mode) {
        app.setBoolPref("guide_trans", true);
        app.setFileLimit(mode);
        return Robolectric.buildActivity(NewConnectionActivity.class).setup().get();
    }

    /**
     * Returns the user-name text of every child in the ring, in child order.
     */
    private static List<String> names(ViewGroup group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i).findViewById(R.id.info_user_name)).getText().toString());
        }
        return names;
    }

    /**
     * Hotspot, LAN and Wi-Fi Direct devices show up together, and foreign networks and services
     * are left out.
     */
    @Test
    public void showsScannedHotspotsLanAndWifiDirectFriends() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Only SSIDs with the app's prefix count: "HomeNet" must not appear, while "S#T123-Alice"
        // and "S#TS456-Bob" show by the part after the dash.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("S#T123-Alice", "aa:aa:aa:aa:aa:01", "", -50, 2437),
                ShadowScanResult.newInstance("HomeNet", "aa:aa:aa:aa:aa:03", "", -50, 2437),
                ShadowScanResult.newInstance("S#TS456-Bob", "aa:aa:aa:aa:aa:02", "", -50, 2437)));
        JunkItem carol = new JunkItem();
        carol.setCaption("127.0.0.7");
        carol.setId("cc:cc:cc:cc:cc:01");
        carol.setLocation("cc:cc:cc:cc:cc:01");
        carol.setName("Carol");
        // Carol's level is set by hand to 260; the hotspots and Wi-Fi Direct peers get theirs from
        // the radar.
        carol.setLevel(260);
        app.addApp(carol);
        // Wi-Fi Direct searching as the app starts it, once the radio reports it is on.
        app.restartP2p();
        app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        // The intro home's start, a ticked photo and Connect, with no friend connected.
        app.setBoolPref("guide_trans", true);
        app.setModeShake(true);
        // Choreographer frames are paused while the home screen starts; only the main looper is
        // advanced, by 100 ms.
        ShadowChoreographer.setPaused(true);
        SlideHomeActivity home = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        home.findViewById(R.id.startButton).performClick();
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MediaFile photo = new MediaFile();
        photo.setPath("/sdcard/DCIM/a.jpg");
        app.addReadyItem(photo);
        tab.findViewById(R.id.refresh_devices).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(NewConnectionActivity.class.getName(), next.getComponent().getClassName());
        NewConnectionActivity radar = Robolectric.buildActivity(NewConnectionActivity.class, next).setup().get();

        // Only the "_mytrans" service adds a friend; Frank, under "_other", must stay out of the
        // ring.
        P2pRadio.serviceFound("_mytrans", P2pRadio.device("Dave", "bb:bb:bb:bb:bb:01"));
        P2pRadio.serviceFound("_other", P2pRadio.device("Frank", "bb:bb:bb:bb:bb:02"));
        // Three seconds of main-looper time let the radar add the found devices to its ring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ViewGroup ring = radar.findViewById(R.id.ap_container);
        assertEquals(Arrays.asList("Alice", "Bob", "Carol", "Dave"), names(ring));
        assertEquals(radar.getString(R.string.search_manual_select_found),
                ((TextView) radar.searchingPanel.findViewById(R.id.text_caption)).getText().toString());
        List<Integer> levels = new ArrayList<>();
        for (Object ap : radar.apList) {
            levels.add(((JunkItem) ap).getLevel());
        }
        // Levels follow the sources: 256 for an S#T hotspot, 257 for S#TS, 260 for the LAN friend,
        // 261 for the Wi-Fi Direct friend. 256 and 257 are also the connect states the button sets
        // below.
        assertEquals(Arrays.asList(256, 257, 260, 261), levels);
    }

    /**
     * With an empty ring the caption waits for a join, and the button's outcome depends on whether
     * files are ready.
     */
    @Test
    public void withNothingFoundTheButtonOpensOurOwnHotspot() {
        NewConnectionActivity radar = openRadar(259);
        // A scan-results broadcast with no results leaves the ring empty.
        radar.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) radar.findViewById(R.id.ap_container)).getChildCount());
        assertEquals(radar.getString(R.string.search_join_waiting),
                ((TextView) radar.searchingPanel.findViewById(R.id.text_caption)).getText().toString());

        // Without files the button only sets up the receiving hotspot and leaves.
        radar.findViewById(R.id.btn_action).performClick();
        assertEquals(256, app.getConnectState());
        // The receiving hotspot's SSID is "S#T", digits, a dash and the user name, the same form
        // the radar shows as level 256.
        assertTrue(app.getP2pManager().getSsid().matches("S#T\\d+-" + app.getUserData().getName()));
        assertTrue(radar.isFinishing());

        // With files ready it opens the sending hotspot and the transfer screen. The platform
        // has no call to turn a hotspot on, so it stays off.
        MediaFile file = new MediaFile();
        file.setPath("/sdcard/DCIM/a.jpg");
        app.addReadyItem(file);
        radar = openRadar(259);
        radar.findViewById(R.id.btn_action).performClick();
        assertEquals(257, app.getConnectState());
        // The sending hotspot uses the S#TS prefix, matching level 257 on the radar.
        assertTrue(app.getP2pManager().getSsid().startsWith("S#TS"));
        assertEquals(false, app.getP2pManager().isHotspotEnabled());
        assertEquals(TransActivity.class.getName(),
                shadowOf(radar).getNextStartedActivity().getComponent().getClassName());
        assertTrue(radar.isFinishing());
    }
}
