/*
 * Drives the app's launcher activity under Robolectric. The launch helper resolves which activity
 * the manifest marks as launcher and builds it through its full lifecycle. The tests then check
 * where the launcher activity leads on a first run, what it does in airplane mode, and how the
 * app's own start copes with the device id that a custom application sets. launch is static and
 * package-visible, so other tests in the package can use it too.
 */
package com.android.flashmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.flashmemory.activitys.WelcomeActivity;
import com.android.flashmemory.storage.UserConfigDao;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J1: the launcher entry, its splash and the first screen; airplane mode makes it leave. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is looked up at run time from the manifest, so the test follows
        // whichever activity is declared there; the first match is taken.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(main.getPackage(), name)).setup().get();
    }

    @Test
    public void splashLeadsToWelcomeOnFirstRun() throws Exception {
        Activity splash = launch();
        // Advances three seconds of virtual main-looper time; the asserts below require the splash
        // to have started the next screen and finished within that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        assertTrue(welcome.findViewById(R.id.name) instanceof EditText);
        assertTrue(welcome.findViewById(R.id.avatar) instanceof ImageView);
        assertTrue(welcome.findViewById(R.id.start_button) instanceof Button);
    }

    @Test
    public void airplaneModeShowsToastAndLeaves() throws Exception {
        // Airplane mode is set before launch, so the splash sees it during setup and finishes
        // without any looper time passing.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 1);
        Activity splash = launch();
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.airplane_mode), ShadowToast.getTextOfLatestToast());
    }

    /** A phone that reports the all-zero device id, started for the first time (nothing stored). */
    public static class ZeroIdApp extends FlashMemoryApp {
        @Override
        public void onCreate() {
            // Stored user config is wiped and the device id set before super.onCreate, so the
            // app's own start sees a first run with that id.
            UserConfigDao.getInstance(this).deleteAll();
            shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
            super.onCreate();
        }
    }

    @Test
    @Config(application = ZeroIdApp.class)
    public void allZeroDeviceIdGetsAStoredIdAndTheVersionStillLoads() {
        // The helper is taken from the application built from ZeroIdApp, so its version and stored
        // id come from that start.
        DensityHelper info = DensityHelper.getInstance(FlashMemoryApp.getInstance());
        assertEquals("1.0.0", info.getVersionName());
        assertEquals(15, info.getImeis().get(0).length());
    }
}
