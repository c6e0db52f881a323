/*
 * Plays both sides of the joining flow. openWithSenders fills the Wi-Fi scan with two hotspots and
 * one other network, and adds a LAN friend before building ConnectionActivity. pick taps a row and
 * fakes the platform joining that hotspot with a loopback address. answer posts the sender's reply
 * to the peer server, so the screen's pending join resolves. Every wait polls real time together
 * with the main looper, because the replies are handled on network threads.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.net.ServerApi;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * J31: ConnectionActivity lists the senders of the app's connect mode, joins the one picked and
 * waits for its answer; NewConnectSelActivity chooses how to connect. The test's own peer server
 * (127.0.0.1:5678) plays the sender's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionListTest {

    private final FlashMemoryApp app = FlashMemoryApp.getInstance();
    /**
     * The Wi-Fi manager's shadow is where the scan results and the joined network's connection
     * info are placed.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @After
    public void release() {
        app.releaseStore();
    }

    @Test
    public void listsTheModesSendersAndJoinsThePickedOne() throws Exception {
        app.setFileLimit(512); // all sources, as NewHomeActivity's send tile leaves it
        ConnectionActivity screen = openWithSenders(null);
        ListView list = screen.findViewById(R.id.content);
        // Three rows: the two hotspots whose names carry the S#T prefix, then Carol, added through
        // addApp; HomeNet is not listed.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Carol", name(list, 2));

        pick(screen, list, 1, "02:00:00:00:00:02");
        assertEquals(screen.getString(R.string.connect_hint, "Bob"),
                ((TextView) screen.findViewById(R.id.hint)).getText().toString());
        // Taken after pick, so this is the device being joined for Bob's hotspot.
        JunkItem bob = app.getP2pManager().getDevice();

        answer("ok");
        // The ok answer is handled on the main thread, so the test polls until the device becomes
        // checked.
        await(bob::isChecked);
        assertEquals(259, app.getConnectState());
    }

    @Test
    public void receiveTileListsHotspotsAndARefusalGoesBackHome() throws Exception {
        app.setBoolPref("guide_home", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.connect_button).performClick();
        // Built from the intent that the home's connect button started, so the screen gets that
        // intent; this time Carol is not listed and only the two hotspots show.
        ConnectionActivity screen = openWithSenders(shadowOf(home).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.content);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alice", name(list, 0));
        assertEquals("Bob", name(list, 1));

        pick(screen, list, 0, "02:00:00:00:00:01");
        assertEquals(screen.getString(R.string.connect_hint, "Alice"),
                ((TextView) screen.findViewById(R.id.hint)).getText().toString());
        // A refusal leads to a toast and then the screen finishing, both awaited because they
        // follow the peer server's reply.
        answer("refuse_resp");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.connect_refused), ShadowToast.getTextOfLatestToast());
        await(screen::isFinishing);

        // The home's nearby tile chooses how to connect.
        home.findViewById(R.id.near_button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        NewConnectSelActivity choose = Robolectric.buildActivity(NewConnectSelActivity.class, next).setup().get();
        assertEquals(app.getUserData().getName(),
                ((TextView) choose.findViewById(R.id.tv_nickname)).getText().toString());
        choose.findViewById(R.id.rl_option_wifi).performClick();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertEquals(258, app.getFileLimit());
        assertEquals(256, app.getConnectState());
        assertTrue(choose.isFinishing());
    }

    /** Two S#T hotspots and another network in range, and a friend found on the LAN. */
    private ConnectionActivity openWithSenders(Intent start) {
        // The BSSIDs given here are the ones pick later reports as joined, which ties each row to
        // its network.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("S#TD1a2b-Alice", "02:00:00:00:00:01", "", -50, 2437),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:09", "", -40, 2437),
                ShadowScanResult.newInstance("S#TS3c4d-Bob", "02:00:00:00:00:02", "", -60, 2437)));
        JunkItem carol = new JunkItem();
        carol.setName("Carol");
        carol.setCaption("127.0.0.3");
        carol.setLocation("carol");
        carol.setLevel(260);
        // Carol is registered with level 260 before the screen is built; she is listed in the
        // first test's screen but not in the one opened from the home's connect button.
        app.addApp(carol);
        return Robolectric.buildActivity(ConnectionActivity.class, start).setup().get();
    }

    /** Taps a hotspot row; the platform then joins it and hands out a loopback address. */
    private void pick(ConnectionActivity screen, ListView list, int row, String bssid) throws Exception {
        shadowOf(list).performItemClick(row);
        // The tap alone starts the join and moves the connect step to 258, before any network
        // event.
        assertEquals(258, app.getConnectStep());
        // Mimics the platform having joined the picked hotspot: the connection info carries its
        // BSSID and a loopback address, so the app's requests go to the peer server on 127.0.0.1.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast carries the same connected state and BSSID, announcing the join to the
        // screen's receiver.
        screen.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, joined).putExtra(WifiManager.EXTRA_BSSID, bssid));
        JunkItem sender = app.getP2pManager().getDevice();
        await(sender::isExpanded); // the sender answered /2 with wait_resp
    }

    /** The sender's user answers the join request. */
    private void answer(String label) throws Exception {
        // The sender is described only by a name and a subtitle; the reply is posted to the peer
        // server, which must answer ok whatever label it carries.
        BaseItem sender = new BaseItem();
        sender.setName("Sender");
        sender.setSubtitle("5b1e");
        assertEquals("ok", ServerApi.postUserRecode("http://127.0.0.1:5678", new LabeledItem(sender, label)));
    }

    private static String name(ListView list, int row) {
        // Builds the adapter's view for the row directly, so the row need not be laid out on
        // screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name_text)).getText().toString();
    }

    /** Lets the main thread run until the peer server's answer has been handled. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Same polling as TestSupport.until: up to 100 rounds of a 100 ms sleep and a main-looper
        // idle, failing if done never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
