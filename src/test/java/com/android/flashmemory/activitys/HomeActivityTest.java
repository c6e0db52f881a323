/*
 * Drives HomeActivity under Robolectric through its buttons, side drawer, accelerometer shakes,
 * first-run guide and cover, and NFC push callbacks. Each test checks which screen starts and what
 * values the shared FlashMemoryApp holds afterwards. Every test builds the activity through open,
 * which can register roomy storage stats and always adds an accelerometer before start. The app
 * singleton outlives each test, so its store is released after every one.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NdefRecord;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.NfcRadio;
import com.android.flashmemory.P2pRadio;
import com.android.flashmemory.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadow.api.Shadow;

/** J29: HomeActivity, the drawer home that nothing in the code starts, opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The activity reads the same singleton, so prefs set here before open are what it sees, and
     * the getters here show what each click changed.
     */
    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @After
    public void release() {
        // Without this, store state from one test would still be on the singleton when the next
        // test opens the home.
        app.releaseStore();
    }

    @Test
    public void quickShareDrawerAndModesOpenTheirScreens() {
        // Marking the home guide as seen keeps the first-run dialog away, which the assertNull
        // below depends on.
        app.setBoolPref("guide_home", true);
        HomeActivity home = open(true).get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getUserData().getName(),
                ((TextView) home.findViewById(R.id.settings_name)).getText().toString());

        // Each assertStarts consumes the started intent, so every check sees only the intent of
        // its own click; the file limit and connect state asserted after it show what that button
        // left behind.
        assertStarts(home, R.id.connect_button, ConnectionActivity.class);
        assertEquals(256, app.getFileLimit());
        assertEquals(0, app.getConnectState());
        assertStarts(home, R.id.activate_button, MainTabActivity.class);
        assertEquals(257, app.getFileLimit());
        assertEquals(258, app.getConnectState());
        assertTrue(app.isAutoUpdate()); // first activation recorded
        assertStarts(home, R.id.near_button, NewConnectSelActivity.class);
        // The tab entry opens the same screen as activate but leaves 261 and 260 instead of 257
        // and 258, so the values tell the two paths apart.
        assertStarts(home, R.id.tab_entry, MainTabActivity.class);
        assertEquals(261, app.getFileLimit());
        assertEquals(260, app.getConnectState());

        View panel = home.findViewById(R.id.sliding_panel);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The menu button toggles the drawer: this click opens it over the sliding panel and the
        // second click further down closes it.
        home.findViewById(R.id.button_menu).performClick();
        assertTrue(drawer.isDrawerOpen(panel));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.setting_button).getVisibility()); // no hot apps yet
        assertStarts(home, R.id.feedback_button, FeedbackActivity.class);
        home.findViewById(R.id.button_menu).performClick();
        assertFalse(drawer.isDrawerOpen(panel));
    }

    @Test
    public void shakeOpensReceivingOnlyPastTheThresholdAndOncePerFiveSeconds() {
        ActivityController<HomeActivity> controller = open(true);
        HomeActivity home = controller.get();
        ShadowSensorManager sensors = shadowOf((SensorManager) home.getSystemService(HomeActivity.SENSOR_SERVICE));
        // The first listed accelerometer is the one open added, so events sent to it reach the
        // activity's listener.
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

        shake(sensors, accelerometer, 16, 5); // one axis past 15, but x*y only 80
        assertNull(shadowOf(home).getNextStartedActivity());
        // Here x*y is 112, above the 80 that was refused just before, so this shake starts
        // ConnectionActivity and sets the file limit to 256.
        shake(sensors, accelerometer, 16, 7);
        assertEquals(ConnectionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(256, app.getFileLimit());
        // The clock is not advanced between the two shakes, so even this stronger one falls inside
        // the five-second window and starts nothing.
        shake(sensors, accelerometer, 20, 20);
        assertNull(shadowOf(home).getNextStartedActivity());

        // After pause the activity must no longer be registered with the sensor manager.
        controller.pause();
        assertFalse(sensors.hasListener(home));
    }

    @Test
    public void firstRunCoverLeadsToSendingAndLowStorageIsWarned() {
        // Without the roomy stats and with the guide pref unset, a dialog is showing once the home
        // is visible, and the guide pref has been stored as true.
        HomeActivity home = open(false).get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.getBoolPref("guide_home", false));
        ViewGroup frame = (ViewGroup) home.findViewById(R.id.slidingTabs).getParent();
        // The cover is expected to be the frame's last child, above the tabs.
        View cover = frame.getChildAt(frame.getChildCount() - 1);
        cover.findViewById(R.id.activate_button).performClick();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(257, app.getFileLimit());
        // An index of -1 shows the click removed the cover from the frame rather than only hiding
        // it.
        assertEquals(-1, frame.indexOfChild(cover));

        int shown = frame.getChildCount();
        home.findViewById(R.id.more_button).performClick(); // replays the guides
        // The guide replay is delayed, so 200 ms of looper time must pass before the main-tab
        // guide pref reads false and one more view is in the frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(app.getBoolPref("guide_main_tab", true));
        assertEquals(shown + 1, frame.getChildCount());
    }

    @Test
    @Config(shadows = NfcRadio.class)
    public void nfcPhoneGuidesThenPushesItsCardAndOpensTheFileTabs() {
        HomeActivity home = open(true).get();
        // With the NfcRadio shadow, the dialog showing first is the NFC guide; dismissing it and
        // idling the looper adds the cover, one child more than before.
        Dialog guide = ShadowDialog.getLatestDialog(); // the NFC guide, then the cover
        ViewGroup frame = (ViewGroup) home.findViewById(R.id.slidingTabs).getParent();
        int shown = frame.getChildCount();
        guide.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, frame.getChildCount());

        // Shadow.extract returns the NfcRadio shadow behind the app's adapter; it holds the
        // callbacks the activity registered, so the test can call them as the platform would.
        NfcRadio nfc = Shadow.extract(app.getNfcManager().getNfcAdapter());
        // The message is built with a null event; its first record carries a MIME type and a
        // five-byte payload, and its third record carries the user's name.
        NdefRecord[] card = nfc.getNdefPushMessageCallback().createNdefMessage(null).getRecords();
        assertEquals("application/com.android.flashmemory.home", new String(card[0].getType()));
        assertEquals(5, card[0].getPayload().length);
        assertEquals(app.getUserData().getName(), new String(card[2].getPayload()));
        // Peer discovery must not start when the card is built, only after the push completes.
        assertFalse(P2pRadio.calls.contains("discoverPeers"));
        nfc.getOnNdefPushCompleteCallback().onNdefPushComplete(null);
        Intent tabs = shadowOf(home).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("nfc", tabs.getStringExtra("nfc_enter"));
        assertEquals(260, app.getFileLimit());
        assertTrue(P2pRadio.calls.contains("discoverPeers"));
    }

    /** Opens the home on a phone with an accelerometer and, if asked, plenty of free storage. */
    private static ActivityController<HomeActivity> open(boolean roomy) {
        // registerStats takes total, free and available block counts, so this reports half the
        // external storage as free.
        if (roomy) {
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        }
        // The accelerometer is added after create but before start, so it is already listed when
        // the remaining lifecycle steps run.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        shadowOf((SensorManager) controller.get().getSystemService(HomeActivity.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // postCreate gets null, so the activity restores no saved state.
        return controller.start().postCreate(null).resume().visible();
    }

    private static void shake(ShadowSensorManager sensors, Sensor accelerometer, float x, float y) {
        // The event goes straight to every registered listener, with z fixed at 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 0}).build());
    }

    private static void assertStarts(HomeActivity home, int id, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue; a click that starts
        // nothing leaves next null and fails the test.
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
