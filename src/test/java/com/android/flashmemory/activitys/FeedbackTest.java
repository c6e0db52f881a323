package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.storage.PendingStore;
import com.android.flashmemory.storage.ShareListStore;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.RemoteServers;

/** J26: feedback is stored, then uploaded on Wi-Fi with the transfer statistics; a 200 empties the queues. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        RemoteServers.stop();
        FlashMemoryApp.getInstance().releaseStore();
    }

    @Test
    public void feedbackUploadedOnWifiWithTransfers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SlideHomeActivity> home = Robolectric.buildActivity(SlideHomeActivity.class).setup();
        home.get().findViewById(R.id.feedback_container).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.send).performClick();
        assertFalse(feedback.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("Please add a dark theme");
        feedback.findViewById(R.id.send).performClick();
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // A received file, as the transfer records it.
        MediaFile song = new MediaFile();
        song.setDisplayName("song.mp3");
        song.setMimeType("audio/mpeg");
        PendingStore.getInstance(app).addPackageNotInstalled(song, "recv", "Bob");

        // On Wi-Fi with the server unreachable, both queues keep their rows.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.pause().resume();
        waitFor(() -> false);
        assertEquals(1, ShareListStore.getInstance(app).readAll().size());
        assertEquals(1, PendingStore.getInstance(app).readAll().size());

        RemoteServers.start(RemoteServers.PORT, RemoteServers.DATA_DIR, tmp.newFolder("uploads"));
        home.pause().resume();
        waitFor(() -> ShareListStore.getInstance(app).readAll().isEmpty());
        List<String> uploads = RemoteServers.uploads();
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).contains("\"content\":\"Please add a dark theme\""));
        assertTrue(uploads.get(0), uploads.get(0).contains("\"action\":\"TRANSFER_RECV_INFO\""));
        assertTrue(uploads.get(0), uploads.get(0).contains("\"friendId\":\"Bob\""));
        assertTrue(PendingStore.getInstance(app).readAll().isEmpty());
    }

    /** Lets the background threads and the main looper run until done, at most 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
