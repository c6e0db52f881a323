/*
 * Exercises the joining side of a hotspot link against the app's own server on port 5678.
 * radarWithTwoHotspots feeds two scan results to the shadow WifiManager and opens
 * NewConnectionActivity. Clicking a hotspot view makes it the P2P manager's device, and onNetwork
 * then reports the Wi-Fi connection so the join request can go out. The friend's replies are
 * posted with ServerApi.postUserRecode, and the tests check the connect step, the device flags and
 * the next screen. Asynchronous steps are awaited with TestSupport.until; timed ones advance the
 * main looper's clock.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.NetworkConfigType;
import com.android.flashmemory.R;
import com.android.flashmemory.TestSupport;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.net.ServerApi;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * J13: join a friend's hotspot from the radar, ask to join (/2), wait, and become ready on the
 * friend's "ok" (/r). The test plays the friend with the app's own client calls; its hotspot
 * gateway 127.1.1.1 reaches this app's server, which sees the joiner as 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /**
     * Answers are posted to the app's own server on loopback, as if they came from the friend's
     * side.
     */
    private static final String SERVER = "http://127.0.0.1:5678";
    private FlashMemoryApp app;
    private WifiManager wifi;

    @Before
    public void setUp() {
        // Both fields are looked up again before each test, from the same application singleton.
        app = FlashMemoryApp.getInstance();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void tearDown() {
        app.releaseStore();
    }

    private NewConnectionActivity radarWithTwoHotspots() {
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("S#T123-Alice", "aa:aa:aa:aa:aa:01", "", -50, 2437),
                ShadowScanResult.newInstance("S#TS456-Bob", "aa:aa:aa:aa:aa:02", "", -50, 2437)));
        // The transfer guide is marked as seen and the file limit set to 259 before the radar
        // opens.
        app.setBoolPref("guide_trans", true);
        app.setFileLimit(259);
        NewConnectionActivity radar = Robolectric.buildActivity(NewConnectionActivity.class).setup().get();
        // Idling lets the radar turn the scan results into the views in ap_container.
        shadowOf(Looper.getMainLooper()).idle();
        return radar;
    }

    /** On the hotspot with this BSSID, in its gateway's subnet. */
    private void onNetwork(String bssid, NewConnectionActivity radar) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.1.1.9"));
        shadowOf(wifi).setConnectionInfo(info);
        // With a null radar, only the connection info is set and no broadcast is sent, for a
        // device that is already on the network before the click.
        if (radar != null) {
            NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    WifiManager.WIFI_STATE_ENABLED, 0, true, NetworkInfo.State.CONNECTED);
            // The broadcast carries a connected NetworkInfo and the BSSID, as the platform's
            // network-state broadcast does, so the radar's receiver sees the join completed.
            radar.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected)
                    .putExtra(WifiManager.EXTRA_BSSID, bssid));
        }
    }

    /** Port 5678 frees once the app's server thread has left accept(). */
    private static ServerSocket bindDeafServer() throws Exception {
        // Up to 51 bind attempts are made, 100 ms apart, about five seconds in all; each failed
        // socket is closed, and the last BindException is rethrown.
        for (int i = 0; ; i++) {
            ServerSocket socket = new ServerSocket();
            // SO_REUSEADDR lets the bind succeed while the app's old socket on 5678 is still in
            // TIME_WAIT.
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress(5678));
                return socket;
            } catch (BindException e) {
                socket.close();
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static LabeledItem answer(String label) {
        // Builds the reply item with type 3 and subtitle 77; the label is the answer text, such as
        // ok or a refusal.
        BaseItem friend = new BaseItem();
        friend.setName("Alice");
        friend.setType(3);
        friend.setSubtitle("77");
        return new LabeledItem(friend, label);
    }

    @Test
    public void joinsHotspotAndIsReadyWhenFriendAccepts() throws Exception {
        MediaFile file = new MediaFile();
        file.setPath("/sdcard/DCIM/a.jpg");
        app.addReadyItem(file);
        NewConnectionActivity radar = radarWithTwoHotspots();
        ((ViewGroup) radar.findViewById(R.id.ap_container)).getChildAt(0).performClick();
        // The click alone makes the first hotspot the device and sets the connect step to 258,
        // before any network is reported.
        JunkItem alice = app.getP2pManager().getDevice();
        assertEquals("Alice", alice.getName());
        assertEquals(258, app.getConnectStep());

        onNetwork("aa:aa:aa:aa:aa:01", radar);
        // Waits for the device to be marked expanded after the network change; its caption is then
        // the gateway address.
        TestSupport.until(alice::isExpanded);
        assertEquals("127.1.1.1", alice.getCaption());
        // The friend's side registered us.
        JunkItem us = app.getP2pManager().findDevice("127.0.0.1");
        assertEquals(app.getUserData().getName(), us.getName());
        assertEquals(256, us.getLevel());

        // The ok answer marks the device checked, sets the connect step to 259 and type 3, and
        // starts TransActivity.
        assertEquals("ok", ServerApi.postUserRecode(SERVER, answer("ok")));
        TestSupport.until(alice::isChecked);
        assertEquals(259, app.getConnectStep());
        assertEquals(3, alice.getType());
        assertEquals(TransActivity.class.getName(),
                shadowOf(radar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullSeatsGoBackToChoosingAndAFailedAnswerRetriesOnOtherAddresses() throws Exception {
        NewConnectionActivity radar = radarWithTwoHotspots();
        // Seeds three checked devices, each with its own caption and location, into the P2P
        // manager before the click.
        for (int i = 2; i <= 4; i++) {
            JunkItem seated = new JunkItem();
            seated.setCaption("192.0.2." + i);
            seated.setLocation("seat" + i);
            seated.setChecked(true);
            app.getP2pManager().addDevice(seated);
        }
        // Already on Alice's network: the request goes out at once, and her three seats are taken.
        onNetwork("aa:aa:aa:aa:aa:01", null);
        ((ViewGroup) radar.findViewById(R.id.ap_container)).getChildAt(0).performClick();
        // Being on the network before the click leaves step 257, not the 258 seen when the network
        // came later.
        assertEquals(257, app.getConnectStep());
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity after it
        // still returns it.
        TestSupport.until(() -> shadowOf(radar).peekNextStartedActivity() != null);
        assertEquals(NewConnectSelActivity.class.getName(),
                shadowOf(radar).getNextStartedActivity().getComponent().getClassName());

        // A friend whose server drops the request: the join is retried on 192.168.42.x.
        app.releaseStore();
        try (ServerSocket deaf = bindDeafServer()) {
            // The thread accepts and closes every connection at once, so each request fails; it
            // ends when the socket closes and accept throws.
            new Thread(() -> {
                try {
                    while (true) {
                        deaf.accept().close();
                    }
                } catch (IOException e) {
                    // closed by the test
                }
            }).start();
            NewConnectionActivity again = radarWithTwoHotspots();
            // A fresh radar starts on PREFIX_43, and the failed request must move it to PREFIX_42.
            assertEquals(NetworkConfigType.PREFIX_43, app.getP2pManager().getPrefixType());
            ((ViewGroup) again.findViewById(R.id.ap_container)).getChildAt(0).performClick();
            TestSupport.until(() -> app.getP2pManager().getPrefixType() == NetworkConfigType.PREFIX_42);
        }
    }

    @Test
    public void withoutAnAnswerIn15sTheRadarSearchesAgain() {
        NewConnectionActivity radar = radarWithTwoHotspots();
        ((ViewGroup) radar.findViewById(R.id.ap_container)).getChildAt(0).performClick();
        // The action button is hidden while the join waits.
        assertEquals(View.GONE, radar.findViewById(R.id.btn_action).getVisibility());
        // No network report follows the click, so after 15 simulated seconds the radar resets to
        // step 0 with no device and lists both hotspots again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0, app.getConnectStep());
        assertNull(app.getP2pManager().getDevice());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.btn_action).getVisibility());
        assertEquals(2, ((ViewGroup) radar.findViewById(R.id.ap_container)).getChildCount());
    }

    @Test
    public void waitScreenCountsDownAndShowsTheAnswer() throws Exception {
        JunkItem friend = new JunkItem();
        friend.setName("Alice");
        friend.setLevel(259);
        friend.setExpanded(true);
        // The friend is set as the device before initStore, with level 259 and expanded, and also
        // passed to the wait screen as an extra.
        app.getP2pManager().setDevice(friend);
        app.initStore();
        WaitFriendToConfirmActivity wait = Robolectric.buildActivity(WaitFriendToConfirmActivity.class,
                new Intent().putExtra("WAIT_CONFIRM_FRIEND", friend)).setup().get();
        // The countdown starts at 15 with a trailing double quote and reads 12 after three
        // simulated seconds, so it drops one per second.
        assertEquals("15\"", ((TextView) wait.findViewById(R.id.tv_countdown)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("12\"", ((TextView) wait.findViewById(R.id.tv_countdown)).getText().toString());

        // Any label other than ok brings up the full_seats message in a dialog; the ok posted
        // after it finishes the wait screen.
        ServerApi.postUserRecode(SERVER, answer("all seats taken"));
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(wait.getString(R.string.full_seats), message.getText().toString());

        ServerApi.postUserRecode(SERVER, answer("ok"));
        TestSupport.until(wait::isFinishing);
    }
}
