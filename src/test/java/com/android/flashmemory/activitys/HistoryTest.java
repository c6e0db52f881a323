/*
 * Fills the history store with transfers whose files are written to external storage, opens
 * HistoryNewActivity, and waits for its adapter. It then works the grouped list through taps and
 * synthetic touch events. record also bumps the app's use count and stored bytes, so every
 * recorded row feeds both the list and the summary. Popups and dialogs are reached through
 * Robolectric's shadows.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.storage.HistoryStore;
import com.android.flashmemory.storage.PendingStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J20: the history groups past transfers by day under the stored summary, opens each kind of
 * file, deletes one row by a left swipe and clears the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    /** The store outlives a test in this JVM: each test starts from an empty history. */
    @Before
    public void emptyHistory() {
        HistoryStore.getInstance(app).deleteAll();
    }

    @Test
    public void historyGroupsOpensDeletesAndClears() throws Exception {
        long today = System.currentTimeMillis();
        // Three days back, so this row falls into a second, earlier group while the other four
        // share today's group.
        long earlier = today - 3 * 24 * 3600 * 1000L;
        record("0", "DCIM/beach.jpg", true, null, today);
        record("1", "Mytrans/music/song.mp3", true, null, today - 1000);
        record("1", "Mytrans/video/clip.mp4", true, null, today - 2000);
        // App rows carry "package:versionCode", as the Apps tab and the share list give it.
        record("1", "Mytrans/app/game.apk", true, "com.example.game:3", today - 3000);
        // Recorded with exists false, so no file is written for old.apk.
        record("1", "Mytrans/app/old.apk", false, "com.example.old:1", earlier);

        HistoryNewActivity history = open();
        // Five rows of 2048 bytes make 10240 bytes, shown as 10KB, beside a count of five.
        assertEquals(history.getString(R.string.stored_files, "10KB", 5),
                ((TextView) history.findViewById(R.id.summary)).getText().toString());
        ExpandableListView list = history.historyList;
        assertEquals(2, history.adapter.getGroupCount());
        assertEquals(history.getString(R.string.today), history.adapter.getGroup(0));
        // Today's group holds four rows; the earlier row is the only child of group 1.
        assertEquals(4, history.adapter.getChildrenCount(0));
        list.expandGroup(0);
        list.expandGroup(1);
        // Idling lets the expanded list lay out its rows, whose positions the clicks and the swipe
        // below rely on.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows within the day run newest first: child 0 is the sent beach.jpg, child 1 the
        // received song and child 3 game.apk.
        TextView sent = history.adapter.getChildView(0, 0, false, null, list).findViewById(R.id.history_item_type);
        assertTrue(sent.getText().toString().startsWith(history.getString(R.string.upload)));
        TextView received = history.adapter.getChildView(0, 1, false, null, list).findViewById(R.id.history_item_type);
        assertTrue(received.getText().toString().startsWith(history.getString(R.string.download)));
        // The app that is not installed shows the app icon.
        ImageView appIcon = history.adapter.getChildView(0, 3, false, null, list).findViewById(R.id.history_item_icon);
        assertEquals(R.drawable.media_apk_icon, shadowOf(appIcon.getDrawable()).getCreatedFromResId());

        // Each kind opens in its viewer; an app file is handed to the installer.
        String[] types = {"image/*", "audio/*", "video/*", "application/vnd.android.package-archive"};
        // Children 0 to 3 are image, audio, video and app in the order the types array lists, and
        // each tap must start an ACTION_VIEW with that type.
        for (int child = 0; child < 4; child++) {
            click(list, 0, child);
            Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals(types[child], viewer.getType());
        }
        // The app handed to the installer waits in the pending installs; the older app file is
        // gone: a hint instead of the installer.
        assertEquals(1, PendingStore.getInstance(app).readAll().size());
        // Group 1 was expanded earlier, so its only child has a flat position to click.
        click(list, 1, 0);
        assertEquals(history.getString(R.string.send_apk_hint), ShadowToast.getTextOfLatestToast());

        // Swiping a row of today to the left offers to delete it.
        swipeLeft(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
        // The delete button lives in the popup the swipe opened, found as the application's latest
        // popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button_history_delete).performClick();
        // Deleting removes the row from both the adapter and the store: 4 children become 3, and 5
        // stored rows become 4.
        assertEquals(3, history.adapter.getChildrenCount(0));
        assertEquals(4, HistoryStore.getInstance(app).readAll().size());

        history.findViewById(R.id.clear_all).performClick();
        // Confirming in the dialog clears the store; idling lets the emptied list show the empty
        // view and disable the clear button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HistoryStore.getInstance(app).readAll().isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_container).getVisibility());
        assertFalse(history.findViewById(R.id.clear_all).isEnabled());
    }

    @Test
    public void appFileWithNoPackageInfoThatCannotBeReadShowsTheAppIcon() throws Exception {
        // An app file picked on the Other tab carries no package info; this one is no archive.
        record("1", "Mytrans/app/setup.apk", true, null, System.currentTimeMillis());
        // The only row is child 0 of group 0; open has waited for the adapter, so getChildView can
        // be called right away.
        HistoryNewActivity history = open();
        ImageView icon = history.adapter.getChildView(0, 0, false, null, history.historyList)
                .findViewById(R.id.history_item_icon);
        assertEquals(R.drawable.media_apk_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipeBelowTheRowsOffersNoDeleteForAnEarlierRow() throws Exception {
        long today = System.currentTimeMillis();
        record("1", "Mytrans/music/song.mp3", true, null, today);
        record("1", "Mytrans/video/clip.mp4", true, null, today - 1000);
        HistoryNewActivity history = open();
        ExpandableListView list = history.historyList;
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on a row, then a left swipe in the empty space below the rows.
        View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0));
        // Ten pixels above the list's bottom edge, below the last of the two rows; the assert
        // confirms no row is there.
        y = list.getHeight() - 10;
        assertEquals(ExpandableListView.INVALID_POSITION, list.pointToPosition(200, (int) y));
        // The swipe moves 150 pixels left from x 200 over 100 ms; it starts on no row, so no
        // delete popup may open for the row tapped before.
        list.onTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 550, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 50, y, 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** The history screen once its rows are loaded. */
    private static HistoryNewActivity open() throws InterruptedException {
        HistoryNewActivity history = Robolectric.buildActivity(HistoryNewActivity.class).setup().get();
        // The adapter is set only once the rows have loaded, so open polls up to 50 times at 50
        // ms, idling the looper each time; after about 2.5 s it returns even if the adapter is
        // still null.
        for (int i = 0; i < 50 && history.adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return history;
    }

    /**
     * A finished transfer as the transfer screens store it, with its counters.
     */
    private void record(String direction, String path, boolean exists, String apkInfo, long time)
            throws Exception {
        // Files go under the external storage directory; parent folders are made first so nested
        // paths such as Mytrans/app can be written.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (exists) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Every written file is 2048 bytes, matching the size stored in the item.
                out.write(new byte[2048]);
            }
        }
        HistoryItem item = new HistoryItem();
        item.direction = direction;
        item.path = file.getPath();
        item.name = file.getName();
        item.size = 2048;
        // mimeType holds apkInfo here, not a MIME type: the package and version code for app rows,
        // null otherwise.
        item.mimeType = apkInfo;
        item.state = 2;
        item.time = time;
        HistoryStore.getInstance(app).addHistory(item);
        // Each record also counts one use and adds its size to the stored bytes, the two figures
        // the summary shows.
        app.addUseCount();
        app.addStoredBytes(item.size);
    }

    private static void click(ExpandableListView list, int group, int child) {
        // The packed group and child position is converted to the flat list position the click
        // needs; the group must be expanded for the child to have one.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, position, 0);
    }

    private static void swipeLeft(ExpandableListView list, int position) {
        // getChildAt counts from the first visible row, so the flat position is offset by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The swipe starts at 80% of the row width and moves 150 pixels left in two steps over 100
        // ms.
        float x = row.getWidth() * 0.8f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
    }
}
