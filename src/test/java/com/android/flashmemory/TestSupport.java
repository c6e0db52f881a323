/*
 * Shared helpers for the Robolectric tests. One polls by mixing real sleeps with main-looper
 * idling, so work posted from background threads is delivered. Another fakes a connected Wi-Fi
 * network. A third copies the server data directory so a test may edit it freely.
 */
package com.android.flashmemory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowNetworkInfo;

/** What several tests do alike: wait on the app's threads, join Wi-Fi, copy the servers' data. */
public final class TestSupport {

    /** Lets the app's background threads and the main looper run until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms. The condition is checked before each round, so a condition
        // already true returns without sleeping, and the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            runFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void runFor(int millis) throws InterruptedException {
        // The real sleep gives background threads time to post; idle then runs everything queued
        // on the main looper.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device is on a connected Wi-Fi network. */
    public static void onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A copy of the stand-in servers' data folder in {@code dir}, for a test to change. */
    public static File serverData(File dir) throws IOException {
        // A relative path, resolved against the working directory the tests run in.
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Files.walk visits the root first and each directory before its contents, so each
                // folder is created (Files.copy copies a directory as an empty one) before its
                // files; REPLACE_EXISTING lets the root be copied onto the existing empty dir.
                Files.copy(f, dir.toPath().resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }
}
