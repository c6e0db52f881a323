/*
 * Drives the home screen and the normal-mode page through Robolectric. Each test builds
 * NewHomeActivity with open(), which fakes external storage and an accelerometer, then clicks
 * views, feeds sensor events or calls the NFC push callback. It then checks the next started
 * activity and the values left in the shared FlashMemoryApp. Prefs such as guide_shake and the
 * shake sensitivity are written to that app before or during a run. P2pRadio.calls and the
 * NfcRadio shadow show which radio calls the screens made.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NdefRecord;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.NfcRadio;
import com.android.flashmemory.P2pRadio;
import com.android.flashmemory.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadow.api.Shadow;

/** J30: NewHomeActivity, opened by its intent, and the NormalModePageActivity it opens. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {

    /**
     * FlashMemoryApp.getInstance() is static, so every test and every screen it opens works on
     * this one object; file limit, connect state and prefs are read back from it.
     */
    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @After
    public void release() {
        // Because that same instance serves every test, its store is released after each one so a
        // test's prefs and limits are not seen by the next.
        app.releaseStore();
    }

    @Test
    public void guideTilesAndNormalModePageOpenTheirScreens() {
        // guide_shake is not preset here, so the first-run guide button is present on this home.
        NewHomeActivity home = open().get();
        home.findViewById(R.id.btn_go_to_tab_ui).performClick(); // the first-run guide
        assertStarted(home, MainTabActivity.class);
        // Besides starting the picker, the guide button leaves a file limit of 512, shake-connect
        // off and guide_shake stored as true; the other tests preset guide_shake to that stored
        // value.
        assertEquals(512, app.getFileLimit());
        assertFalse(app.isShakeConnect());
        assertTrue(app.getBoolPref("guide_shake", false));

        home.findViewById(R.id.rl_settings).performClick();
        // Settings is started for a result, so it is read from the for-result queue and must carry
        // request code 1.
        IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1, settings.requestCode);

        home.findViewById(R.id.b_normal_mode).performClick();
        Intent normal = shadowOf(home).getNextStartedActivity();
        // The page is built from the exact intent the home started, so whatever extras that intent
        // carries reach it.
        NormalModePageActivity page = Robolectric.buildActivity(NormalModePageActivity.class, normal).setup().get();
        assertEquals(app.getUserData().getName(),
                ((TextView) page.findViewById(R.id.text_flash_name)).getText().toString());
        // No peer discovery has run before the tile click, which shows that the Wi-Fi Direct tile
        // is what starts it.
        assertFalse(P2pRadio.calls.contains("discoverPeers"));
        page.findViewById(R.id.layout_page_one).performClick(); // Wi-Fi Direct
        assertStarted(page, MainTabActivity.class);
        assertEquals(260, app.getFileLimit());
        assertEquals(259, app.getConnectState());
        assertTrue(page.isFinishing());
        assertTrue(P2pRadio.calls.contains("discoverPeers"));
        // Service registration waits for the P2P-enabled broadcast; the main looper must idle for
        // the receiver to run before addLocalService can be checked.
        page.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(P2pRadio.calls.contains("addLocalService"));

        // Each row is tile id, expected file limit, expected connect state; page two must leave
        // 259 and 0, page three 261 and 260.
        int[][] tiles = {{R.id.layout_page_two, 259, 0}, {R.id.layout_page_three, 261, 260}};
        for (int[] tile : tiles) {
            // A fresh page is built for every tile, since a tile click finishes the page, as
            // checked for page one.
            page = Robolectric.buildActivity(NormalModePageActivity.class, normal).setup().get();
            page.findViewById(tile[0]).performClick();
            assertStarted(page, MainTabActivity.class);
            assertEquals(tile[1], app.getFileLimit());
            assertEquals(tile[2], app.getConnectState());
        }
    }

    @Test
    public void shakeFollowsTheSensitivitySetting() {
        app.setBoolPref("guide_shake", true);
        ActivityController<NewHomeActivity> controller = open();
        NewHomeActivity home = controller.get();
        // The shadow of the activity's own sensor manager delivers events to the listener the home
        // registered.
        ShadowSensorManager sensors = shadowOf((SensorManager) home.getSystemService(Activity.SENSOR_SERVICE));

        app.setShakeSense(50); // (0.5)^1.5 scales 16 and 5 down below the threshold
        shake(sensors, 16, 5);
        assertNull(shadowOf(home).getNextStartedActivity());
        app.setShakeSense(100);
        shake(sensors, 16, 5);
        assertStarted(home, MainTabActivity.class);
        assertEquals(512, app.getFileLimit());
        assertTrue(app.isShakeConnect());
        shake(sensors, 20, 20); // within five seconds of the last one
        assertNull(shadowOf(home).getNextStartedActivity());

        // Pausing must unregister the shake listener, so no listener for the home remains.
        controller.pause();
        assertFalse(sensors.hasListener(home));
    }

    @Test
    @Config(shadows = NfcRadio.class)
    public void nfcPhoneShowsTheHomeHintAndPushesItsCard() {
        app.setBoolPref("guide_shake", true);
        NewHomeActivity home = open().get();
        // @Config swaps the adapter's shadow for NfcRadio, so Shadow.extract reaches the push
        // callback the home set on it.
        NfcRadio nfc = Shadow.extract(app.getNfcManager().getNfcAdapter());
        // Calling the callback yields the message the phone would push; the first record's MIME
        // type names the home card.
        NdefRecord[] card = nfc.getNdefPushMessageCallback().createNdefMessage(null).getRecords();
        assertEquals("application/com.android.flashmemory.home", new String(card[0].getType()));

        View hint = home.findViewById(R.id.btn_home_guide);
        // The box is ticked first, so the following tap on the hint stores guide_home as true.
        home.findViewById(R.id.iv_share_in).performClick(); // "don't show again"
        hint.performClick();
        // The tap takes the hint out of the view tree, so the lookup by id returns null.
        assertNull(home.findViewById(R.id.btn_home_guide));
        assertTrue(app.getBoolPref("guide_home", false));
    }

    /** Opens the home on a phone with an accelerometer and plenty of free storage. */
    private static ActivityController<NewHomeActivity> open() {
        // With Robolectric's 4096-byte StatFs blocks, 50000 free blocks is 204,800,000 bytes,
        // about 195 MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).create();
        // The sensor manager shadow is reached through the created activity's context, and the
        // accelerometer is added before start and resume run.
        shadowOf((SensorManager) controller.get().getSystemService(Activity.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Finishes the lifecycle so the activity is resumed and visible, as the tests' clicks and
        // sensor events need.
        return controller.start().postCreate(null).resume().visible();
    }

    private static void shake(ShadowSensorManager sensors, float x, float y) {
        // Uses the accelerometer added in open(); the event carries x and y on the first two axes
        // and 0 on the third.
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 0}).build());
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each start is checked once and a later
        // call sees the next one or null.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
