/*
 * Plays a whole hot-apps round against local RemoteServers serving a temporary copy of their data.
 * The home on Wi-Fi downloads three icons and posts notification 10 that opens HotAppActivity.
 * That screen downloads and then installs its first row and opens the browser for its second.
 * Since the data is a copy, the test can rewrite hotapps.txt during the run, first to set its
 * interval to 0 and later to turn the list off, and watch the home hide its entry.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.flashmemory.AppConstants;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.RemoteServers;

/** J25: on Wi-Fi the home screen fetches the hot apps; HotAppActivity downloads, installs, visits. */
@RunWith(RobolectricTestRunner.class)
public class HotAppsTest {

    /**
     * Each test gets fresh folders for the copied server data, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Stopping the servers frees their port before the next test starts them again.
        RemoteServers.stop();
        FlashMemoryApp.getInstance().releaseStore();
    }

    @Test
    public void listOnWifiDownloadInstallVisitAndDisable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path data = startServers();
        Path list = data.resolve("hotapps.txt");
        // The served list is rewritten before the home opens, so the home reads interval=0 rather
        // than 86400.
        Files.writeString(list, Files.readString(list).replace("interval=86400", "interval=0"));
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(app.getPackageManager()).installPackage(notes);
        TestSupport.onWifi(app);

        ActivityController<SlideHomeActivity> home = Robolectric.buildActivity(SlideHomeActivity.class).setup();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File icons = new File(Environment.getExternalStorageDirectory(), "Mytrans/.icon");
        // The fetch and downloads finish asynchronously, so the test polls until the notification
        // and all three icons exist before asserting.
        TestSupport.until(() -> shadowOf(nm).getNotification(10) != null && icons.list() != null && icons.list().length == 3);
        Notification notice = shadowOf(nm).getNotification(10);
        // The notification's content intent is a PendingIntent, so its target is read from the
        // intent the shadow saved.
        assertEquals(HotAppActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(3, icons.list().length);
        View entry = home.get().findViewById(R.id.hotapp_container);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.hotapp_update_id).getVisibility());

        entry.performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        // The activity is built from the intent the entry click started, so it receives the extras
        // the home sent.
        HotAppActivity hot = Robolectric.buildActivity(HotAppActivity.class, open).setup().get();
        ListView rows = hot.findViewById(R.id.hotAppList);
        // Idling runs the work posted to the main looper, so the list rows exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("DemoApp", ((TextView) rows.getChildAt(0).findViewById(R.id.hotapp_item_name)).getText().toString());
        assertEquals("DemoSite", ((TextView) rows.getChildAt(1).findViewById(R.id.hotapp_item_name)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.installItemBtn).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "Mytrans/hot/DemoApp.apk");
        // Waits for both the saved file and the first row's button to show the uninstall text.
        TestSupport.until(() -> apk.exists() && hot.getString(R.string.uninstall_app).equals(
                ((Button) rows.getChildAt(0).findViewById(R.id.installItemBtn)).getText().toString()));
        // A byte comparison shows the saved APK is identical to the server's demo.apk.
        assertArrayEquals(Files.readAllBytes(data.resolve("hot/demo.apk")), Files.readAllBytes(apk.toPath()));
        // A broadcast with state 1 and percent 100 must have been sent while downloading.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("state", 0) == 1
                && i.getIntExtra("percent", 0) == 100));
        // A second click on the same button now starts an install intent for the saved file.
        rows.getChildAt(0).findViewById(R.id.installItemBtn).performClick();
        Intent install = shadowOf(hot).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        // The site row does not download anything; it starts the configured browser component on
        // the site page.
        rows.getChildAt(1).findViewById(R.id.installItemBtn).performClick();
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(AppConstants.browserComponent, browse.getComponent());
        assertEquals("http://apps.example/hot/site.html", browse.getDataString());

        // The server turns the list off: the entry goes.
        Files.writeString(list, Files.readString(list).replace("enable=1", "enable=0"));
        // Pausing and resuming the home makes it read the edited list, and the entry is polled
        // until it is GONE.
        home.pause().resume();
        TestSupport.until(() -> entry.getVisibility() == View.GONE);
        assertEquals(View.GONE, entry.getVisibility());
    }

    /** Starts the servers on a copy of their data, which the test may change. */
    private Path startServers() throws Exception {
        File data = TestSupport.serverData(tmp.newFolder("data"));
        RemoteServers.start(RemoteServers.PORT, data, tmp.newFolder("uploads"));
        // The path is returned so the test can edit served files while the servers run.
        return data.toPath();
    }
}
