/*
 * Exercises the app's update check against the test HTTP servers by counting the result broadcasts
 * it sends. With no server the check fails, and a later call tries again. Once the server reports
 * the installed version as latest, a further call within a day sends nothing. The servers are
 * static, so they are stopped after each test.
 */
package com.android.flashmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RemoteServers;

/** J27's rule: after a failed update check the next visit asks again; after a success, not for 24 h. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        RemoteServers.stop();
    }

    @Test
    public void failedCheckRetriesAndNoUpdateWaitsADay() throws Exception {
        FlashMemoryApp app = FlashMemoryApp.getInstance();
        // No server has been started yet, so this first check is expected to broadcast result code
        // 4000.
        app.checkConnectionToUpdate();
        TestSupport.until(() -> results(app).size() == 1);
        assertEquals(List.of(4000), results(app));

        // The server's latest version is the installed one.
        File data = TestSupport.serverData(tmp.newFolder("data"));
        Path props = data.toPath().resolve("update.properties");
        // Rewrites the copied properties so the advertised versionCode matches the installed one;
        // the replace changes nothing if the file lacks that exact text.
        Files.writeString(props, Files.readString(props).replace("versionCode=2", "versionCode=1"));
        RemoteServers.start(RemoteServers.PORT, data, tmp.newFolder("uploads"));
        app.checkConnectionToUpdate();
        TestSupport.until(() -> results(app).size() == 2);
        assertEquals(List.of(4000, 210), results(app));
        assertFalse(app.showUpdateIfNeeded(app));
        // Within a day of that answer no new check is made.
        app.checkConnectionToUpdate();
        // Sleeps a fixed three seconds, as there is no condition to poll when the expectation is
        // that nothing arrives.
        TestSupport.runFor(3000);
        assertEquals(List.of(4000, 210), results(app));
    }

    @Test
    public void wifiOnlyDeviceChecksOnWifi() throws Exception {
        FlashMemoryApp app = FlashMemoryApp.getInstance();
        TestSupport.onWifi(app);
        // With the mobile network info cleared, Wi-Fi is the only network, and the test passes
        // once a single result broadcast arrives.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app.checkConnectionToUpdate();
        TestSupport.until(() -> results(app).size() == 1);
    }

    private static List<Integer> results(FlashMemoryApp app) {
        // Reads every broadcast the app has sent so far, so within a test the list only grows; an
        // intent without the extra reads as 0.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.flashmemory.ACTION_UPDATE_RESULT".equals(i.getAction()))
                .map(i -> i.getIntExtra("update_result_code", 0)).collect(Collectors.toList());
    }
}
