/*
 * Fills a MediaProvider-backed MediaStore with real files of chosen sizes on external storage and
 * checks what the image and audio scanners return from it. Each add writes a zero-filled file of
 * the given size and then registers a row for it. Rows registered with no file on disk check that
 * the scanners drop vanished entries from the store itself. show flattens image groups into one
 * string, so grouping and order are checked in a single assertion.
 */
package com.android.flashmemory.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MediaStore rules the picker's tabs rest on (J7-J9): groups, size limits, vanished files. */
@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {
    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @Test
    public void imagesFormLastTakenAndAlbumsOfTwentyKbAndMore() throws Exception {
        // Each test installs the provider itself before adding rows, since every add goes through
        // it.
        MediaProvider.install();
        for (int i = 1; i <= 7; i++) {
            // The last argument is the row's date, so p7 is the newest; the expected output lists
            // images newest first.
            add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/p" + i + ".jpg", 30000, "Camera", i);
        }
        // 20480 bytes is kept and 20479 is dropped, so the album cutoff is exactly 20 KB,
        // inclusive.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/big.jpg", 20480, "Trip", 20);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/small.jpg", 20479, "Trip", 21);
        MediaProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new File(Environment.getExternalStorageDirectory(), "Pictures/Old/gone.jpg"), 30000, "Old", 22);
        // Expected: a Last taken group of the six newest images, then one group per bucket; Camera
        // keeps all seven, Trip keeps only big and Old vanishes with its missing file.
        List groups = ImageScanner.getInstance().queryGroupedImages(app);
        assertEquals("[Last taken: p7 p6 p5 p4 p3 p2, Camera: p7 p6 p5 p4 p3 p2 p1, Trip: big]", show(groups));
        // The row of a file that is gone is dropped from MediaStore.
        assertEquals(9, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void tracksGroupByFirstLetterAndVideosStartAtHundredKb() throws Exception {
        MediaProvider.install();
        // 2621440 is 2.5 × 1024 × 1024 bytes and is shown as 2.50MB; 512000 is 500 × 1024 and is
        // shown as 500KB.
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/beta.mp3", 2621440, "Music", 1);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/Bravo.mp3", 512000, "Music", 2);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/7 years.mp3", 512000, "Music", 3);
        MediaProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new File(Environment.getExternalStorageDirectory(), "Music/gone.mp3"), 512000, "Music", 4);
        // The query drops the row whose file is missing, leaving three rows; index 2 holds the 2.5
        // MB file, so the returned order is not insertion order.
        ArrayList tracks = AudioScanner.getInstance().queryAudio(app);
        assertEquals(3, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        AudioItem beta = (AudioItem) tracks.get(2);
        assertEquals("2.50MB 01:05", beta.getSizeText() + " " + beta.getTimeText());
        assertEquals("500KB", ((AudioItem) tracks.get(1)).getSizeText());
        // Groups are keyed by first character with case folded: 7 years gives 7 and comes first,
        // then beta and Bravo share B.
        List groups = AudioScanner.getInstance().groupTracks(tracks, 0);
        assertEquals("7", ((MediaGroup) groups.get(0)).key);
        assertEquals("B", ((MediaGroup) groups.get(1)).key);
        assertEquals(2, ((MediaGroup) groups.get(1)).items.size());
        // An empty list gives null rather than an empty group list, so callers must check for
        // null.
        assertNull(AudioScanner.getInstance().groupTracks(new ArrayList(), 0));

        // 102400 bytes (100 × 1024) is kept and 102399 is dropped, so the video cutoff is 100 KB,
        // inclusive.
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", 102400, "Movies", 1);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/short.mp4", 102399, "Movies", 2);
        List videos = AudioScanner.getInstance().queryVideos(app);
        assertEquals(1, videos.size());
        assertEquals("clip.mp4", ((AudioItem) videos.get(0)).getDisplayName());
        // Videos share the AudioItem type and carry the text video in the artist field.
        assertEquals("video", ((AudioItem) videos.get(0)).getArtist());
    }

    private static void add(Uri table, String path, int size, String bucket, long date) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates the folders so the write does not fail on a fresh external storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes, so its length on disk matches the size given to the
            // row.
            out.write(new byte[size]);
        }
        MediaProvider.add(table, file, size, bucket, date);
    }

    private static int rows(Uri table) {
        // Counts all rows of the table through the content resolver; it runs after the scan, so it
        // sees any rows the scanner deleted.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static String show(List groups) {
        List<String> shown = new ArrayList<>();
        for (Object group : groups) {
            StringBuilder line = new StringBuilder(((ImageGroup) group).name).append(":");
            for (Object image : ((ImageGroup) group).images) {
                // Titles lose their .jpg extension so the expected string stays short.
                line.append(" ").append(((ImageItem) image).getTitle().replace(".jpg", ""));
            }
            shown.add(line.toString());
        }
        return shown.toString();
    }
}
