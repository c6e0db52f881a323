/*
 * Drives SettingsActivity through its switches and shake-strength slider, then checks the changed
 * app flags and that a reopened screen shows the saved values. It also follows the settings to
 * where they act: a Wi-Fi Direct restart that searches no more, the home screen's shake detector
 * at the new sensitivity, and sound pools that play nothing. The shake helper sends accelerometer
 * events straight to the registered listeners.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Switch;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.P2pRadio;
import com.android.flashmemory.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J28: SettingsActivity, started by its intent, and what its settings change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shared singleton; its store is released after each test.
     */
    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @After
    public void release() {
        app.releaseStore();
    }

    @Test
    public void settingsChangeShakeSensitivitySoundsAndSearches() {
        // Started with an explicit intent to SettingsActivity, as the screen is opened in the app.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        SeekBar bar = settings.findViewById(R.id.shake_strength_seekBar);
        // Slider starts at 50 with nothing saved.
        assertEquals(50, bar.getProgress());
        ((Switch) settings.findViewById(R.id.switch_entry)).setChecked(false);
        ((Switch) settings.findViewById(R.id.checkbox_after_storage)).setChecked(false);
        Switch lan = settings.findViewById(R.id.checkbox_something);
        // The LAN switch is turned off and back on, so both directions of its listener run and it
        // ends up on.
        lan.setChecked(false);
        lan.setChecked(true);
        // Progress 30 sets a shake sensitivity of 80.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);

        assertFalse(app.isP2pOn());
        assertFalse(app.isRingOn());
        assertTrue(app.isWlanOn());
        assertEquals(80, app.getShakeSense());
        // A fresh screen must read the saved values back.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(30, ((SeekBar) again.findViewById(R.id.shake_strength_seekBar)).getProgress());
        assertFalse(((Switch) again.findViewById(R.id.switch_entry)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.checkbox_after_storage)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.checkbox_something)).isChecked());
        // a Wi-Fi Direct restart no longer searches
        P2pRadio.calls.clear();
        app.restartP2p();
        assertTrue(P2pRadio.calls.isEmpty());

        // the home's shake detector: a shake that counts at 100 is too weak at 80, and sounds are off
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the shake fragment has a default sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // guide_trans is set so the home screen can be built straight away; 100 ms of looper time
        // lets its fragment attach.
        app.setBoolPref("guide_trans", true);
        SlideHomeActivity home = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShakeHomeFragment shakeHome = (ShakeHomeFragment) home.getFragmentManager()
                .findFragmentById(R.id.content_frame);
        // x 16, y 4 starts nothing; x 24, y 6 opens the radar.
        shake(sensors, 16, 4);
        assertNull(shadowOf(home).getNextStartedActivity());
        shake(sensors, 24, 6);
        assertEquals(NewConnectionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The shake opened the radar but its sound was not played.
        assertFalse(shadowOf(shakeHome.soundPool).wasResourcePlayed(R.raw.shake));
        // a received file plays no sound either
        app.initSoundPool();
        app.playSound();
        assertFalse(shadowOf(app.soundPool).wasResourcePlayed(R.raw.receive_file_end));
    }

    /**
     * Sends one event from the default accelerometer with values x, y and 0 to every listener
     * registered on the sensor manager.
     */
    private static void shake(SensorManager sensors, float x, float y) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, 0}).build());
    }
}
