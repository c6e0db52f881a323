/*
 * Covers the file picker end to end. open() seeds files on external storage, MediaStore rows
 * through MediaProvider and two installed packages, then reaches MainTabActivity by clicking the
 * home screen's button and building the picker from the intent it started. Tests click tabs, list
 * rows and tick marks, then read the app's ready-send list through ready() and the views through
 * find(), text() and row(). Because the pages fill from AsyncTask work and run animations,
 * settle() follows nearly every action to drain the thread pool and the main looper. A listener on
 * the picker's header records selection flights into flights.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.MediaProvider;
import com.android.flashmemory.R;
import com.android.flashmemory.TestSupport;
import com.android.flashmemory.media.ImageGroup;
import com.android.flashmemory.media.ImageItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.MediaGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * J6-J11: the file picker (MainTabActivity) opened from the home screen, its five tabs over
 * files, MediaStore rows and apps of the test device, the photo screen, the selection panel and
 * the storage browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {
    /**
     * Shared singleton; ready() reads the picked files from its ready-send list, so the order of
     * that list is what the tests compare.
     */
    private final FlashMemoryApp app = FlashMemoryApp.getInstance();
    /**
     * Filled by the header listener set in open(): "start" for each child added to the header,
     * "end" for each removed.
     */
    private final List<String> flights = new ArrayList<>();
    /**
     * Set by open(); every test except the storage one calls it before touching the picker.
     */
    private MainTabActivity tab;

    @After
    public void release() {
        app.releaseStore();
    }

    @Test
    public void tabsSwitchByClickAndBySwipe() throws Exception {
        open();
        // The picker opens on page index 2, the images tab, whose tree the image tests use without
        // a tab click.
        assertEquals(2, tab.viewPager.getCurrentItem());
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5};
        // Each tab click must make its page current and give only that tab's label the current
        // colour.
        for (int i = 0; i < 5; i++) {
            tab.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(i, tab.viewPager.getCurrentItem());
            assertCurrentTab(i);
        }
        tab.findViewById(R.id.tab3).performClick();
        settle();
        // Six drags of a tenth of the width each move the page 60% to the left, past halfway, so
        // on release the pager goes on from page 2 to page 3.
        tab.viewPager.beginFakeDrag();
        for (int i = 0; i < 6; i++) {
            tab.viewPager.fakeDragBy(-tab.viewPager.getWidth() / 10f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        tab.viewPager.endFakeDrag();
        // 50 frames of 16 ms, about 800 ms, let the settling scroll started by endFakeDrag reach
        // its end.
        for (int i = 0; i < 50; i++) {
            tab.viewPager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(3, tab.viewPager.getCurrentItem());
        assertCurrentTab(3);
    }

    @Test
    public void appsTabTicksAnAppToSendItsApk() throws Exception {
        open();
        tab.findViewById(R.id.tab1).performClick();
        settle();
        GridView grid = (GridView) tab.findViewById(R.id.homepage_appframe_applist);
        AppListFragment page = (AppListFragment) tab.pageList.get(0);
        // Waits until the grid lists both installed packages before searching it.
        TestSupport.until(() -> grid.getCount() >= 2);
        int one = -1;
        // com.example.one has no label set, so it is matched by the package name shown in its
        // place; the loop keeps the last match.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("com.example.one".equals(page.getAppItem(i).getLabel())) {
                one = i;
            }
        }
        // The selection button stays hidden until something is ticked and shows after the first
        // tick.
        assertEquals(View.GONE, tab.expandButton.getVisibility());
        click(grid, one);
        assertEquals(Arrays.asList("com.example.one.apk"), ready());
        // 20480 is the size of the apk file open() wrote for this package, so the size comes from
        // the file at sourceDir.
        assertEquals(20480, ((MediaFile) app.getReadySendList().get(0)).size);
        assertEquals(View.VISIBLE, tab.expandButton.getVisibility());
        // The icon flies to the selection button (the button's layout transition starts it) and
        // is taken off when the flight ends.
        assertEquals(Arrays.asList("start", "end"), flights);
        // The ticked cell shows its tick mark; the second click below removes the file and clears
        // the item's selected flag.
        assertEquals(View.VISIBLE, grid.getChildAt(one).findViewById(R.id.image_file_sel).getVisibility());
        click(grid, one);
        assertEquals(new ArrayList<String>(), ready());
        assertFalse(page.getAppItem(one).isSelected());
    }

    @Test
    public void audioTabTicksATrackAndAGroup() throws Exception {
        open();
        tab.findViewById(R.id.tab2).performClick();
        settle();
        AbsListView tree = (AbsListView) tab.findViewById(R.id.audioTree);
        // Tracks are grouped by their first letter, newest first.
        assertEquals("B(2)", text(tree, R.id.browser_group_title, "B"));
        // Alpha is the only track under A and sits in the second group, so B, with Beta and Bravo,
        // comes first.
        MediaGroup last = (MediaGroup) ((AudioPage) tab.pageList.get(1)).groups.get(1);
        assertEquals("A", last.key);
        assertEquals(1, last.items.size());
        click(tree, row(tree, R.id.select_thumbnail_title, "Bravo.mp3"));
        assertEquals(Arrays.asList("Bravo.mp3"), ready());
        assertEquals(Arrays.asList("start", "end"), flights);
        View group = row(tree, R.id.browser_group_title, "B").findViewById(R.id.browser_group_check_icon);
        // Bravo is already ticked, so the group tick appends only Beta; a second tap on the group
        // mark empties the list again.
        group.performClick();
        settle();
        assertEquals(Arrays.asList("Bravo.mp3", "Beta.mp3"), ready());
        group.performClick();
        settle();
        assertEquals(new ArrayList<String>(), ready());
    }

    @Test
    public void imagesTabTicksPhotosAlbumsAndThePhotoShownFullScreen() throws Exception {
        open();
        AbsListView tree = (AbsListView) tab.findViewById(R.id.treeView);
        assertEquals("Camera", text(tree, R.id.text_image_group, "Camera"));
        assertEquals("Trip", text(tree, R.id.text_image_group, "Trip"));
        // "Last taken" lists b.jpg, then a.jpg; b is ticked there.
        find(tree, R.id.slot_1_overlay, null).performClick();
        settle();
        assertEquals(Arrays.asList("b.jpg"), ready());
        // The arrow on the Trip album ticks its one photo, c.jpg, appended after b.jpg.
        row(tree, R.id.text_image_group, "Trip").findViewById(R.id.image_arrow).performClick();
        settle();
        assertEquals(Arrays.asList("b.jpg", "c.jpg"), ready());
        // The second thumbnail opens the photo screen, built below from the intent the picker
        // started.
        find(tree, R.id.thumb_image_2, null).performClick();
        Intent detail = shadowOf(tab).getNextStartedActivity();
        PicDetailActivity photo = Robolectric.buildActivity(PicDetailActivity.class, detail).setup().get();
        assertEquals("Last taken", text(photo.getWindow().getDecorView(), R.id.txt_title_select, null));
        // The screen starts on the first of the album's two photos.
        assertEquals("(1/2)", text(photo.getWindow().getDecorView(), R.id.text_flash_overall, null));
        // The star ticks the photo shown (a.jpg), not the one bound last.
        photo.findViewById(R.id.img_album_detail).performClick();
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.jpg"), ready());
        assertEquals("(2/2)", text(photo.getWindow().getDecorView(), R.id.text_flash_overall, null));
        photo.findViewById(R.id.btn_prev_page).performClick();
        // The back button finishes the photo screen.
        assertTrue(photo.isFinishing());
        // The Camera album now has both photos ticked: a second tap unticks the album.
        row(tree, R.id.text_image_group, "Camera").findViewById(R.id.image_arrow).performClick();
        settle();
        // Unticking Camera removes both a.jpg and b.jpg, leaving only c.jpg.
        assertEquals(Arrays.asList("c.jpg"), ready());
    }

    @Test
    public void videoTabTicksAVideoAndAGroup() throws Exception {
        open();
        tab.findViewById(R.id.tab4).performClick();
        settle();
        AbsListView tree = (AbsListView) tab.findViewById(R.id.iphone_tree_view);
        // Cat.mp4 (date 200) is newer than Clip.mp4 (date 100), so it takes the first slot and
        // Clip the second.
        assertEquals("Cat.mp4", text(tree, R.id.rename_text, null));
        assertEquals("Clip.mp4", text(tree, R.id.rename_text1, null));
        // The second slot's thumbnail ticks Clip.mp4; the group icon then appends Cat.mp4.
        find(tree, R.id.image_file_thumb2, null).performClick();
        settle();
        assertEquals(Arrays.asList("Clip.mp4"), ready());
        find(tree, R.id.group_icon, null).performClick();
        settle();
        assertEquals(Arrays.asList("Clip.mp4", "Cat.mp4"), ready());
        // Cat.mp4 was ticked through the group, so tapping its slot unticks it alone.
        find(tree, R.id.image_file_thumb1, null).performClick();
        settle();
        assertEquals(Arrays.asList("Clip.mp4"), ready());
    }

    @Test
    public void otherTabBrowsesFoldersAndTicksAFile() throws Exception {
        open();
        tab.findViewById(R.id.tab5).performClick();
        settle();
        // The page's root view is the list itself.
        ListView list = (ListView) ((OtherPage) tab.pageList.get(4)).getView();
        // Folders are listed with a trailing slash; clicking "Documents/" enters it.
        click(list, items(list).indexOf("Documents/"));
        assertEquals(Arrays.asList("..", "notes.txt", "todo.txt"), items(list));
        click(list, 2);
        assertEquals(Arrays.asList("todo.txt"), ready());
        // Files picked on this tab are tagged with the artist "other".
        assertEquals("other", ((MediaFile) app.getReadySendList().get(0)).artist);
        click(list, 2);
        assertEquals(new ArrayList<String>(), ready());
        // Row 0, "..", goes back to the parent folder, which lists "Documents/" again.
        click(list, 0);
        assertTrue(items(list).contains("Documents/"));
    }

    @Test
    public void storageBrowserListsTheMountedVolumes() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
        card.mkdirs();
        // With 4096-byte blocks, 400 free blocks are 1,638,400 bytes, about 1.6 MB, and 1000
        // blocks are 4,096,000 bytes, about 3.9 MB, the text checked on the SD card cell.
        ShadowStatFs.registerStats(card, 1000, 400, 400);
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Phone", UserHandle.SYSTEM, "mounted").build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                UserHandle.SYSTEM, "mounted").build());
        // This volume is unmounted, so the browser must leave it out and show two cells, Phone
        // then SD card.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb",
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "usb"), "USB",
                UserHandle.SYSTEM, "unmounted").build());
        Activity browser = Robolectric.buildActivity(ImageBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class)).setup().get();
        // The browser's grid is the first child of the content view.
        GridView grid = (GridView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, grid.getCount());
        assertEquals("Phone", text(grid.getChildAt(0), R.id.text_sub, null));
        assertEquals("SD card", text(grid.getChildAt(1), R.id.text_sub, null));
        assertEquals("1.6MB/3.9MB", text(grid.getChildAt(1), R.id.textview, null));
    }

    @Test
    public void selectionPanelCountsRemovesOneAndClearsAll() throws Exception {
        open();
        // Ticks b.jpg in "Last taken" on the images tab, the page the picker opens on.
        find(tab.findViewById(R.id.treeView), R.id.slot_1_overlay, null).performClick();
        tab.findViewById(R.id.tab2).performClick();
        settle();
        AbsListView audio = (AbsListView) tab.findViewById(R.id.audioTree);
        click(audio, row(audio, R.id.select_thumbnail_title, "Bravo.mp3"));
        tab.expandButton.performClick();
        settle();
        assertTrue(tab.sharePanelShown);
        // b.jpg is 30720 bytes and Bravo.mp3 10240, so 40960 bytes show as 40KB.
        assertEquals("2 files selected, 40KB", tab.dialogText.getText().toString());
        ListView list = (ListView) tab.sharePanel.findViewById(R.id.candidate_list);
        assertEquals("b.jpg", text(list.getChildAt(0), R.id.text_sub, null));
        // Removing the first row takes b.jpg off the list: 40960 − 30720 = 10240 bytes, shown as
        // 10KB.
        list.getChildAt(0).findViewById(R.id.image_same_sub).performClick();
        settle();
        assertEquals("1 files selected, 10KB", tab.dialogText.getText().toString());
        assertEquals(Arrays.asList("Bravo.mp3"), ready());
        // The image page hears of the removal and unticks the photo.
        ImageGroup lastTaken = (ImageGroup) ((ImagePage) tab.pageList.get(2)).groups.get(0);
        assertFalse(((ImageItem) lastTaken.images.get(0)).isSelected());
        tab.findViewById(R.id.tab5).performClick();
        settle();
        ListView other = (ListView) ((OtherPage) tab.pageList.get(4)).getView();
        click(other, items(other).indexOf("Documents/"));
        // Row 1 inside Documents is notes.txt, ticked before the panel is cleared.
        click(other, 1);
        // Cancel clears the whole selection, hides the panel and detaches it from its parent.
        tab.sharePanel.findViewById(R.id.wifi_btn_cancel).performClick();
        settle();
        assertEquals(new ArrayList<String>(), ready());
        assertFalse(tab.sharePanelShown);
        assertNull(tab.sharePanel.getParent());
        assertEquals(View.INVISIBLE, row(audio, R.id.select_thumbnail_title, "Bravo.mp3")
                .findViewById(R.id.select_selected_mark).getVisibility());
        // No tick is left on the Other tab; the next tap selects the file again.
        assertEquals(0, other.getCheckedItemCount());
        click(other, 1);
        assertEquals(Arrays.asList("notes.txt"), ready());
    }

    @Test
    public void tabsWithoutFilesSayNoneFound() throws Exception {
        // open(false) still installs the apps but seeds no files or MediaStore rows, so the
        // images, audio and video tabs show their empty views.
        open(false);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyText).getVisibility());
        tab.findViewById(R.id.tab2).performClick();
        settle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noDataView).getVisibility());
        tab.findViewById(R.id.tab4).performClick();
        settle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_tips).getVisibility());
    }

    private void open() throws Exception {
        open(true);
    }

    /** Files, MediaStore rows and apps on the device; the picker opened from the home screen. */
    private void open(boolean files) throws Exception {
        // The provider is installed before any rows are added and before the picker queries
        // MediaStore.
        MediaProvider.install();
        if (files) {
            // Each row's date sets the order: in Camera b.jpg (200) is newer than a.jpg (100), and
            // c.jpg (300) is the newest photo.
            media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", 30720, "Camera", 100);
            media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", 30720, "Camera", 200);
            media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/c.jpg", 30720, "Trip", 300);
            media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/Alpha.mp3", 10240, "Music", 100);
            media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/Beta.mp3", 10240, "Music", 200);
            media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/Bravo.mp3", 10240, "Music", 300);
            media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Clip.mp4", 204800, "Movies", 100);
            media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Cat.mp4", 204800, "Movies", 200);
            file("Documents/notes.txt", 10);
            file("Documents/todo.txt", 20);
        }
        for (String name : new String[] {"com.example.one", "com.example.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // sourceDir points at a real 20480-byte file, the size the apps test reads back for
            // the picked apk.
            info.applicationInfo.sourceDir = file("apks/" + name + ".apk", 20480).getPath();
            if (name.endsWith("two")) {
                // A label with markup comes back as styled text, not a String.
                info.applicationInfo.nonLocalizedLabel = Html.fromHtml("<b>Two</b>");
            }
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // guide_trans is preset to true before the home is built.
        app.setBoolPref("guide_trans", true);
        Activity home = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        // The picker is built from the intent the home's button started, so it gets whatever
        // extras the home passes.
        home.findViewById(R.id.mainTabButton).performClick();
        tab = Robolectric.buildActivity(MainTabActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // On a phone the window shows; Robolectric leaves it hidden, which keeps layout
        // transitions (the selection button's) from running.
        ReflectionHelpers.setField(ReflectionHelpers.getField(tab.getWindow().getDecorView(), "mAttachInfo"),
                "mWindowVisibility", View.VISIBLE);
        // Installed after setup, so only flights caused by the test's own clicks are recorded.
        tab.headerLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                flights.add("start");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                flights.add("end");
            }
        });
        // Lets the first scans of the pages finish before a test acts.
        settle();
    }

    private static File file(String path, int size) throws Exception {
        // Paths are relative to external storage; parent folders are created and the file is
        // written as exactly size zero bytes.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static void media(Uri table, String path, int size, String bucket, long date) throws Exception {
        // The same file is written to disk and added as a row, so row and file agree on path and
        // size.
        MediaProvider.add(table, file(path, size), size, bucket, date);
    }

    /** Lets the background scans report back and the animations run to their end. */
    private static void settle() throws Exception {
        // AsyncTask's pool executor is a ThreadPoolExecutor, whose task counts show whether
        // background work is still running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done;
        do {
            // Each pass notes the completed count, runs 2 s of main-looper time, then waits up to
            // 3000 × 10 ms = 30 s for queued tasks; it repeats while a pass completed new tasks,
            // since results posted to the main thread can queue more.
            done = pool.getCompletedTaskCount();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (int i = 0; i < 3000 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
                Thread.sleep(10);
            }
        } while (pool.getCompletedTaskCount() != done);
    }

    private List<String> ready() {
        List<String> names = new ArrayList<>();
        // A null list is read as empty, so tests compare against an empty list either way.
        if (app.getReadySendList() != null) {
            for (Object file : app.getReadySendList()) {
                names.add(new File(((MediaFile) file).path).getName());
            }
        }
        return names;
    }

    private void assertCurrentTab(int index) {
        int[] texts = {R.id.tab_text0, R.id.tab_text1, R.id.tab_text2, R.id.tab_text3, R.id.tab_text4};
        for (int i = 0; i < 5; i++) {
            // The label's colour is compared with the resource colour, current for the tab at
            // index and normal for the rest.
            assertEquals(tab.getResources().getColor(i == index ? R.color.tab_text_current_color
                    : R.color.tab_text_color), ((TextView) tab.findViewById(texts[i])).getCurrentTextColor());
        }
    }

    private static void click(AbsListView list, int position) throws Exception {
        // getChildAt takes an index among the visible rows, so the first visible position is
        // subtracted: position 5 with row 3 first on screen is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        settle();
    }

    private static void click(AbsListView list, View row) throws Exception {
        // Turns a row view into its adapter position, then clicks as above, settle included.
        click(list, list.getPositionForView(row));
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is turned into text with String.valueOf, which gives names such as
            // "Documents/" and "..".
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return items;
    }

    /** The first view under root with this id (and text, when given). */
    private static View find(View root, int id, String text) {
        // Searches depth first, the root before its children; text matches by prefix, so "B" finds
        // "B(2)", and text requires the match to be a TextView.
        if (root.getId() == id && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id, String text) {
        // Throws if no view matches, which fails the calling test.
        return ((TextView) find(root, id, text)).getText().toString();
    }

    /** The list row that holds the view with this id and text. */
    private static View row(AbsListView list, int id, String text) {
        View view = find(list, id, text);
        // Climbs parents until the view is a direct child of the list, the form getPositionForView
        // and click take.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}
