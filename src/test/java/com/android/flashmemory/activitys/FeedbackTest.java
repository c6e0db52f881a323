/*
 * Follows a feedback message from the slide home's feedback entry into the stores and on to the
 * upload server. The feedback screen ignores an empty message. A recorded transfer is queued
 * beside the feedback. Resuming the home on Wi-Fi triggers the upload, first with no server
 * running and then with one. The test server and the app's store are released after the test.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.TestSupport;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.storage.PendingStore;
import com.android.flashmemory.storage.ShareListStore;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        // An empty send must do nothing visible, so the first toast seen later is the thanks.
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
        // Queues a received-file record with friend Bob, which the upload must report as
        // TRANSFER_RECV_INFO with friendId Bob.
        PendingStore.getInstance(app).addPackageNotInstalled(song, "recv", "Bob");

        // On Wi-Fi with the server unreachable, both queues keep their rows.
        TestSupport.onWifi(app);
        // Pausing and resuming the home starts an upload attempt; with nothing listening it is
        // given five seconds and must leave both queues as they were.
        home.pause().resume();
        TestSupport.runFor(5000);
        assertEquals(1, ShareListStore.getInstance(app).readAll().size());
        assertEquals(1, PendingStore.getInstance(app).readAll().size());

        // The server starts with its default data and a fresh uploads folder, so the upload list
        // holds only this test's posts.
        RemoteServers.start(RemoteServers.PORT, RemoteServers.DATA_DIR, tmp.newFolder("uploads"));
        home.pause().resume();
        // Waits on the feedback queue emptying, which happens once the server has answered; the
        // pending transfer queue must be empty by then too.
        TestSupport.until(() -> ShareListStore.getInstance(app).readAll().isEmpty());
        List<String> uploads = RemoteServers.uploads();
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).contains("\"content\":\"Please add a dark theme\""));
        assertTrue(uploads.get(0), uploads.get(0).contains("\"action\":\"TRANSFER_RECV_INFO\""));
        assertTrue(uploads.get(0), uploads.get(0).contains("\"friendId\":\"Bob\""));
        assertTrue(PendingStore.getInstance(app).readAll().isEmpty());
    }
}
