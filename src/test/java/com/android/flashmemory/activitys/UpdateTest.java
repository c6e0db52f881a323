/*
 * Drives the update flow end to end against local servers. Building the home activity triggers an
 * update check, and its answer starts UpdateActivity; the test replays that intent to build
 * UpdateActivity itself. The APK is moved away on disk to force one failed download, then restored
 * for a second attempt. The saved copy in the public downloads folder is compared byte for byte
 * before the install intent is checked. Servers and the app's store are shared state, so tearDown
 * stops and releases both after each test.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RemoteServers;

/** J27: the home screen's update check, UpdateActivity with the notes, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Holds the copied server data, the uploads folder and the moved-away APK; JUnit deletes it
     * after each test, so the file moves below never outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Servers and store outlive the activity objects, so they are reset here rather than left
        // to the next test.
        RemoteServers.stop();
        FlashMemoryApp.getInstance().releaseStore();
    }

    @Test
    public void offeredUpdateDownloadsAfterAFailureAndInstalls() throws Exception {
        File data = startServers();
        File apk = new File(data, "update/flashmemory-2.apk");
        File away = new File(tmp.getRoot(), "away.apk");
        Activity home = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        // The update check finishes asynchronously, so the test polls until home starts its next
        // activity instead of asserting right after setup.
        TestSupport.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(211, shown.getIntExtra("UPGRADE_RESULT", 0));
        // Feeding the captured intent to buildActivity gives UpdateActivity the same extras the
        // home screen sent, including the result code checked above.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shown).setup().get();
        assertEquals("Version 1.1: faster transfers and fixes.",
                ((TextView) update.findViewById(R.id.tip_text)).getText().toString());
        Button button = update.findViewById(R.id.install_button);

        // The server lost the APK: the download fails and the wireless settings are offered.
        Files.move(apk.toPath(), away.toPath());
        // With the APK moved away the download fails; the button label changing to the
        // download-again text is the signal the test waits for.
        button.performClick();
        TestSupport.until(() -> update.getString(R.string.btn_download_again).equals(button.getText().toString()));
        assertEquals(update.getString(R.string.btn_download_again), button.getText().toString());
        View settings = update.findViewById(R.id.layout_wireless_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        // Tapping the settings row must start the wireless settings screen, identified by its
        // component class name rather than by an action.
        settings.performClick();
        assertEquals("com.android.settings.WirelessSettings",
                shadowOf(update).getNextStartedActivity().getComponent().getClassName());

        // Putting the file back makes a second click on the same button succeed; the label
        // changing to the install text marks the download as complete.
        Files.move(away.toPath(), apk.toPath());
        button.performClick();
        TestSupport.until(() -> update.getString(R.string.btn_install).equals(button.getText().toString()));
        assertEquals(update.getString(R.string.btn_install), button.getText().toString());
        assertEquals(update.getString(R.string.download_progress) + ":100%",
                ((TextView) update.findViewById(R.id.download_text)).getText().toString());
        // The download is saved as the package name plus the -2.apk suffix in the public downloads
        // folder, and it must match the served file exactly.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                update.getPackageName() + "-2.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
        // A third click on the same button now installs: it starts a view intent for the saved
        // file with the package-archive MIME type.
        button.performClick();
        TestSupport.until(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
    }

    /** Starts the servers on a copy of their data, which the test may change. */
    private File startServers() throws Exception {
        File data = TestSupport.serverData(tmp.newFolder("data"));
        RemoteServers.start(RemoteServers.PORT, data, tmp.newFolder("uploads"));
        return data;
    }
}
