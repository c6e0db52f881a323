/*
 * Drives shake gestures through Robolectric by building a home or tab screen, then sending single
 * accelerometer readings to every registered sensor listener. Each test then checks which screen
 * is started next, what state the app singleton was left in and which sound was played. Setup
 * pauses the choreographer and registers an accelerometer before any screen is built, and teardown
 * releases the app's store after every test. Tests arrange preferences on the same singleton they
 * later read results from.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

/** J5: shake gestures on both home fragments and in MainTabActivity, with their sounds. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @Before
    public void accelerometer() {
        // With frames paused, fragment changes and animations advance only when the main looper's
        // clock is moved, as content() does.
        ShadowChoreographer.setPaused(true);
        // Registered before any screen is built, so getDefaultSensor in shake() finds a sensor to
        // put in its events.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void release() {
        app.releaseStore();
    }

    @Test
    public void homeShakeFindsFriendsAndAWeakOneIsIgnored() {
        // With the guide marked done, the shake home acts on shakes. The next test shows it
        // ignores them otherwise.
        app.setBoolPref("guide_trans", true);
        SlideHomeActivity home = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        // The fragment is looked up after the clock has moved, and is kept so its soundPool can be
        // inspected.
        ShakeHomeFragment fragment = (ShakeHomeFragment) content(home);

        // The two readings bracket the threshold: a product of 48 is expected to be ignored, and
        // 16·4 = 64 in the next reading to be accepted.
        shake(16, 3); // |x|·|y| = 48
        assertNull(shadowOf(home).getNextStartedActivity());
        shake(16, 4); // 64
        assertEquals(NewConnectionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // 256 is the connect state an accepted shake is expected to set.
        assertEquals(256, app.getConnectState());
        assertTrue(shadowOf(fragment.soundPool).wasResourcePlayed(R.raw.shake));
        shake(20, 20); // within 5 s of the last one
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void introShakeNeedsNoGuideButTheShakeHomeDoes() {
        // Neither the guide preference nor shake mode is set, so this screen shows the shake home
        // with its guide still pending.
        ActivityController<SlideHomeActivity> first = Robolectric.buildActivity(SlideHomeActivity.class).setup();
        shake(20, 20); // the shake home waits for the guide to be done
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        // The first screen is paused and stopped before the second is built, so only one home is
        // in the foreground for the next reading.
        first.pause().stop();

        // In shake mode the intro fragment fills the content frame, and it acts on a shake
        // although the guide was never completed.
        app.setModeShake(true);
        ActivityController<SlideHomeActivity> home = Robolectric.buildActivity(SlideHomeActivity.class).setup();
        // Moves the clock so the fragment change has landed before the reading is sent.
        content(home.get());
        shake(20, 20);
        Intent tabs = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
        // 512 is the file limit the intro shake is expected to set.
        assertEquals(512, app.getFileLimit());
    }

    @Test
    public void tabShakeAsksToScanBeforeTheGuideIsDone() {
        // the tabs as the guide's shortcut opens them
        app.setFileLimit(513);
        // The tabs get the explicit intent and the file limit 513 set just above, while
        // guide_trans stays unset.
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class)).setup().get();
        // Before the guide is done, a strong shake does not connect. It shows the connect-failed
        // prompt and plays the scan sound instead.
        shake(20, 20);
        assertEquals(tab.getString(R.string.connect_failed_prompt_top_text),
                ((TextView) tab.findViewById(R.id.scan_text)).getText().toString());
        assertTrue(shadowOf(tab.soundPool).wasResourcePlayed(R.raw.scan));
    }

    private static android.app.Fragment content(Activity home) {
        // One 100 ms step on the paused main looper lets the pending fragment transaction run
        // before the frame is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static SensorManager sensors() {
        return (SensorManager) FlashMemoryApp.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    /** One accelerometer reading (m/s²) to every listener, as the phone is shaken sideways. */
    private static void shake(float x, float y) {
        // The event goes to every listener still registered, with z always zero.
        SensorManager manager = sensors();
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, 0}).build());
    }
}
