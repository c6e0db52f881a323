/*
 * Checks how Wi-Fi Direct discovery, group formation and the join handshake move a friend through
 * the app's connect steps. P2pRadio reports found services, and Robolectric's P2P manager shadow
 * supplies the group info. Each test first sends a sticky P2P-enabled broadcast and drains the
 * main looper, so receivers see the radio as on. The first test walks from a radar tap to a posted
 * ok reply. The second checks that the main tab registers its listener and starts service
 * advertising and discovery exactly once. The store the app opens is released after each test.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.P2pRadio;
import com.android.flashmemory.R;
import com.android.flashmemory.TestSupport;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.net.ServerApi;

import java.net.InetAddress;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * J15: a Wi-Fi Direct friend found by service discovery is tapped on the radar; once the group
 * forms, the join request goes to the group owner (127.1.1.1, played by the test), whose "ok"
 * makes it ready. The main tab's listener is the one Wi-Fi Direct state reaches, and a join
 * between two of its own sides ends with both ready.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectTest {

    private FlashMemoryApp app;

    @Before
    public void setUp() {
        app = FlashMemoryApp.getInstance();
        app.setBoolPref("guide_trans", true);
    }

    @After
    public void tearDown() {
        app.releaseStore();
    }

    private void p2pEnabled() {
        // Sticky, so a receiver registered later still gets the enabled state; the idle call then
        // delivers it to receivers already registered.
        app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedFriendIsJoinedOverWifiDirect() throws Exception {
        // Set before P2P restarts and the radar is built, so both start under this value.
        app.setFileLimit(260);
        app.restartP2p();
        p2pEnabled();
        NewConnectionActivity radar = Robolectric.buildActivity(NewConnectionActivity.class).setup().get();
        // Two found services with distinct device addresses must give two separate entries on the
        // radar ring.
        P2pRadio.serviceFound("_mytrans", P2pRadio.device("Dave", "bb:bb:bb:bb:bb:01"));
        P2pRadio.serviceFound("_mytrans", P2pRadio.device("Erin", "bb:bb:bb:bb:bb:02"));
        // Drains work posted to the main looper so the radar has updated before its children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup ring = radar.findViewById(R.id.ap_container);
        assertEquals(2, ring.getChildCount());

        // Tapping the first child makes the first found device the app's target and moves the
        // connect step to 258.
        ring.getChildAt(0).performClick();
        JunkItem dave = app.getP2pManager().getDevice();
        assertEquals("bb:bb:bb:bb:bb:01", dave.getLocation());
        assertEquals(258, app.getConnectStep());

        // The group forms with Dave as its owner.
        WifiP2pInfo group = new WifiP2pInfo();
        // A formed group in which this side is not the owner makes the app contact the owner
        // address given below.
        group.groupFormed = true;
        group.isGroupOwner = false;
        group.groupOwnerAddress = InetAddress.getByName("127.1.1.1");
        // The connection info is tied to the app's own channel, so it is what the manager reports
        // for that channel when the app asks.
        WifiP2pManager manager = (WifiP2pManager) app.getSystemService(Context.WIFI_P2P_SERVICE);
        ((ShadowWifiP2pManager) Shadow.extract(manager)).setConnectionInfo(app.getWifiP2pAdmin().getChannel(), group);
        // A connected network info in the broadcast is what makes the app read the group info set
        // above; 13 and 0 fill the shadow's type and subtype arguments.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                13, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
        // isExpanded turning true shows the app handled the connection change; the device's
        // caption then holds the owner address.
        TestSupport.until(dave::isExpanded);
        assertEquals("127.1.1.1", dave.getCaption());
        // Besides the tapped device, an entry keyed by the loopback address must already exist at
        // level 259 before the reply is posted.
        assertEquals(259, app.getP2pManager().findDevice("127.0.0.1").getLevel());

        BaseItem owner = new BaseItem();
        owner.setName("Dave");
        owner.setSubtitle("7");
        // Posting an ok record for the owner to the app's own server plays the owner's answer; it
        // marks the tapped device checked and advances the connect step to 259.
        ServerApi.postUserRecode("http://127.0.0.1:5678", new LabeledItem(owner, "ok"));
        TestSupport.until(dave::isChecked);
        assertEquals(259, app.getConnectStep());
    }

    @Test
    public void mainTabHearsWifiDirectOnceAndBothSidesEndReady() throws Exception {
        app.setFileLimit(512);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The main tab must have installed a ShakeConnectListener as the app's listener before any
        // P2P state arrives.
        assertTrue(app.getListener() instanceof ShakeConnectListener);
        // Cleared so the counts below cover only what the enabled broadcast triggers, not calls
        // made while the tab was being set up.
        P2pRadio.calls.clear();
        p2pEnabled();
        // Exactly one of each shows the state change was handled once, not once per registered
        // component.
        assertEquals(1, Collections.frequency(P2pRadio.calls, "addLocalService"));
        assertEquals(1, Collections.frequency(P2pRadio.calls, "discoverServices"));

        // In the group of Dave, picked in the main tab's list; this app is also Dave's side
        // (127.1.1.1 reaches its server), where the main tab accepts the request.
        JunkItem dave = new JunkItem();
        dave.setName("Dave");
        dave.setLocation("bb:bb:bb:bb:bb:01");
        // The picked device starts at level 259, and the loopback side must end at that same
        // level.
        dave.setLevel(259);
        app.getP2pManager().setDevice(dave);
        // The connected broadcast carries the owner address, which reaches this same app's server,
        // so the app plays both sides and both entries end checked.
        main.sendBroadcast(new Intent("com.android.flashmemory.ACTION_P2P_CONNECTED").putExtra("ip", "127.1.1.1"));
        TestSupport.until(dave::isChecked);
        JunkItem us = app.getP2pManager().findDevice("127.0.0.1");
        assertTrue(us.isChecked());
        assertEquals(259, us.getLevel());
    }
}
