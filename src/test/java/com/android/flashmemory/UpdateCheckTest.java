package com.android.flashmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
        app.checkConnectionToUpdate();
        waitFor(() -> results(app).size() == 1);
        assertEquals(List.of(4000), results(app));

        // The server's latest version is the installed one.
        Path from = Paths.get("stubs/server/data");
        File data = tmp.newFolder("data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, data.toPath().resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path props = data.toPath().resolve("update.properties");
        Files.writeString(props, Files.readString(props).replace("versionCode=2", "versionCode=1"));
        RemoteServers.start(RemoteServers.PORT, data, tmp.newFolder("uploads"));
        app.checkConnectionToUpdate();
        waitFor(() -> results(app).size() == 2);
        assertEquals(List.of(4000, 210), results(app));
        assertFalse(app.showUpdateIfNeeded(app));
        app.checkConnectionToUpdate();
        waitFor(() -> results(app).size() == 3);
        assertEquals(List.of(4000, 210), results(app));
    }

    private static List<Integer> results(FlashMemoryApp app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.flashmemory.ACTION_UPDATE_RESULT".equals(i.getAction()))
                .map(i -> i.getIntExtra("update_result_code", 0)).collect(Collectors.toList());
    }

    /** Lets the background threads and the main looper run until done, at most 3 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
