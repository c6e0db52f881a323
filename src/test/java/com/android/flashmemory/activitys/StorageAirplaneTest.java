/*
 * Checks that three families of screens reset the app and finish when external storage goes away
 * or airplane mode turns on, and stay open while nothing has changed. assertLeaves builds a screen
 * and queues one file to send. It then sends the same broadcast twice: first in the normal state,
 * then after changing the airplane setting or storage state. Each time it compares the finishing
 * flag, the latest toast and the ready-send count. It restores the normal state at its end, so
 * several calls can run in one test.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.MediaFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J32: a screen that loses its storage or sees airplane mode turn on resets the app and leaves;
 * BaseActivity's screens (BaseAirplaneModeReceiver, UsbStateReceiver), MainTabActivity's
 * (AirplaneModeReceiver, UsbMountReceiver) and SlideHomeActivity's (SlideHomeAirplaneModeReceiver,
 * MediaMountReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAirplaneTest {

    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @After
    public void release() {
        app.releaseStore();
    }

    @Test
    public void airplaneModeTurningOnResetsAndCloses() {
        // A hotspot was opened over a saved access-point setup; airplane mode leaves it off.
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiApConfiguration(new WifiConfiguration());
        // The hotspot is opened before the first screen, so the check after it shows airplane mode
        // leaves it off.
        app.getP2pManager().startHotspot(null);
        // Each screen has its own toast text for the same event, so the expected string differs
        // per call.
        assertLeaves(NormalModePageActivity.class, R.string.tip_airplane_open, true);
        assertFalse(app.getP2pManager().isHotspotEnabled());
        assertLeaves(MainTabActivity.class, R.string.no_connection, true);
        assertLeaves(SlideHomeActivity.class, R.string.airplane_mode, true);
    }

    @Test
    public void storageGoneResetsAndCloses() {
        assertLeaves(NormalModePageActivity.class, R.string.tip_usb_open, false);
        assertLeaves(MainTabActivity.class, R.string.usb_storage_mode, false);
        assertLeaves(SlideHomeActivity.class, R.string.usb_storage_mode, false);
    }

    @Test
    public void baseScreenOpenedWithoutStorageSaysWhyAndLeaves() {
        // Storage is unmounted before the screen is built, so it reacts on creation with no
        // broadcast at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity screen = Robolectric.buildActivity(NormalModePageActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.usb_storage_mode), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the screen with a file ready to send; the same broadcast while nothing has changed
     * leaves it be, and once the storage is gone or airplane mode is on it resets and closes.
     */
    private void assertLeaves(Class<? extends Activity> type, int toast, boolean airplane) {
        Activity screen = Robolectric.buildActivity(type).setup().get();
        // A file with only its path set is enough to make the ready-send count 1, so the reset can
        // be seen emptying it.
        MediaFile file = new MediaFile();
        file.path = "/sdcard/DCIM/a.jpg";
        app.addReadyItem(file);
        // Cleared so the toast compared later can only come from this screen's reaction.
        ShadowToast.reset();
        // The airplane intent is identical both times, so the different outcome can only come from
        // the setting changed in between.
        Intent change = airplane ? new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                : new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()));
        screen.sendBroadcast(change);
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(1, app.getReadySendCount());

        if (airplane) {
            Settings.Global.putInt(screen.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        } else {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            // The same intent is reused, keeping the storage URI and switching only the action.
            change.setAction(Intent.ACTION_MEDIA_UNMOUNTED);
        }
        screen.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // The class name is the failure message, telling which screen stayed open.
        assertTrue(type.getSimpleName(), screen.isFinishing());
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getReadySendCount());

        // The next assertLeaves call in the same test must start with airplane mode off and
        // storage mounted.
        Settings.Global.putInt(screen.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
