/*
 * Drives the first-run welcome screen and the profile editor through their real widgets and checks
 * what each one stores. The widgets used are the name field, the avatar grid, the text-size slider
 * and the save and back title buttons. Every test uses the one FlashMemoryApp instance and reads
 * results back through its preferences, its user record and UserConfigDao. Results between
 * activities are handed back by hand with receiveResult, because each activity is built on its
 * own. The nested MediaScanner provider stands in for the media store at MediaStore.AUTHORITY, so
 * the camera path can be followed.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.storage.UserConfigDao;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 first-run name and avatar (WelcomeActivity), J3 profile editing (UserInfoNewActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Process-wide instance shared by every test; state written here carries into the next test
     * unless released.
     */
    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    /**
     * Runs after every test so the store each test wrote to is released before the next builds its
     * activities.
     */
    @After
    public void release() {
        app.releaseStore();
    }

    /**
     * Full first-run path: refuse an empty name, pick avatar tile 1 in the editor, then save
     * "Alice" and go home; a second launch must skip the welcome screen.
     */
    @Test
    public void firstRunSavesNameAndAvatarThenOpensHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        EditText name = welcome.findViewById(R.id.name);
        name.setText("");
        welcome.findViewById(R.id.start_button).performClick();
        // An empty name raises an alert and starts nothing.
        assertAlert(R.string.no_input_for_user_name);
        assertNull(shadowOf(welcome).getNextStartedActivity());

        welcome.findViewById(R.id.avatar).performClick();
        // The avatar opens the profile editor for a result with request code 1; the same intent is
        // used to build the editor so it starts as the welcome screen asked.
        IntentForResult edit = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        UserInfoNewActivity profile = Robolectric.buildActivity(UserInfoNewActivity.class, edit.intent)
                .setup().get();
        tapTile(profile, 1);
        profile.findViewById(R.id.btnTitleRight).performClick();
        // The editor's RESULT_OK is fed back to the welcome screen by hand, since the two
        // activities are not linked.
        shadowOf(welcome).receiveResult(edit.intent, Activity.RESULT_OK, null);

        name.setText("Alice");
        welcome.findViewById(R.id.start_button).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(SlideHomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        UserConfigDao dao = UserConfigDao.getInstance(welcome);
        // Key 257 holds the name and key 258 the avatar tile index, here 1 from the tile tapped
        // above.
        assertEquals("Alice", dao.readConfig(257));
        assertEquals(1, dao.readInt(258));
        // Saving clears the first_use preference, which is what makes the next launch go straight
        // home.
        assertFalse(app.getBoolPref("first_use", true));

        // the next launch goes straight home
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(SlideHomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks the name length limit, saving avatar tile 3 and text size, and that a later save of
     * the name alone leaves the text size as it was.
     */
    @Test
    public void profileKeepsTwelveBytesAndSavesAvatarAndTextSize() {
        UserInfoNewActivity profile = Robolectric.buildActivity(UserInfoNewActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.name);
        name.getText().clear();
        for (char c : "Bob李雷韩梅梅".toCharArray()) {
            // Characters go in one at a time at the cursor so each insertion meets the limit on
            // its own; only the fifth Chinese character is refused.
            name.getText().insert(name.getSelectionStart(), String.valueOf(c));
        }
        assertEquals("Bob李雷韩梅", name.getText().toString());
        tapTile(profile, 3);
        SeekBar bar = profile.findViewById(R.id.text_size_bar);
        // Slider progress 80 is stored as text_scale 160, against a default of 100.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        profile.findViewById(R.id.btnTitleRight).performClick();

        assertTrue(profile.isFinishing());
        assertEquals(profile.getString(R.string.modify_userdata_success), ShadowToast.getTextOfLatestToast());
        BaseItem user = app.getUserData();
        assertEquals("Bob李雷韩梅", user.getName());
        assertEquals(3, user.getType());
        assertEquals(160, app.getIntPref("text_scale", 100));
        // The saved name also becomes the suffix of the P2P SSID after a dash.
        assertTrue(app.getP2pManager().getSsid().endsWith("-Bob李雷韩梅"));
        // the slider opens where it was left, and saving a new name alone keeps the text size
        UserInfoNewActivity reopened = Robolectric.buildActivity(UserInfoNewActivity.class).setup().get();
        // Reopening restores progress 80 from the stored 160, so an untouched slider writes back
        // the same value when only the name changes.
        assertEquals(80, ((SeekBar) reopened.findViewById(R.id.text_size_bar)).getProgress());
        ((EditText) reopened.findViewById(R.id.name)).setText("Ann");
        reopened.findViewById(R.id.btnTitleRight).performClick();
        assertEquals("Ann", app.getUserData().getName());
        assertEquals(160, app.getIntPref("text_scale", 100));
    }

    /**
     * Album and camera both lead to a crop request (code 3) whose bitmap is written as
     * <subtitle>.png in the head directory; saving then sets avatar type 0 and stores that file's
     * path as the description.
     */
    @Test
    public void albumAndCameraPicturesAreCroppedIntoHeadDir() throws Exception {
        // Registers the fake media store before the editor starts so the camera tile can reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        UserInfoNewActivity profile = Robolectric.buildActivity(UserInfoNewActivity.class).setup().get();

        // Tile 4 opens the album picker with ACTION_PICK.
        tapTile(profile, 4);
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Returning the picked content Uri must start a crop of exactly that Uri.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(photo, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(116, 116, Bitmap.Config.ARGB_8888);
        // The crop's "data" extra carries the bitmap that gets written to disk.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        File head = new File(FlashMemoryApp.getHeadDir(), app.getUserData().getSubtitle() + ".png");
        assertTrue(head.getPath().contains("/Mytrans/.head/") && head.length() > 0);

        // Tile 5 asks for a camera capture; its target file is what the fake provider recorded in
        // scanned.
        tapTile(profile, 5);
        IntentForResult shoot = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        File shot = new File(MediaScanner.scanned);
        assertEquals(FlashMemoryApp.getHeadDir(), shot.getParentFile());
        // Stands in for the camera by writing a JPEG to the capture target before reporting
        // RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(shot), crop.intent.getData());
        // The head file is deleted first so a non-empty file afterwards proves the second crop
        // rewrote it.
        head.delete();
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(head.length() > 0);

        profile.findViewById(R.id.btnTitleRight).performClick();
        assertEquals(0, app.getUserData().getType());
        assertEquals(head.getAbsolutePath(), app.getUserData().getDescription());
    }

    /**
     * Neither an empty name nor the back button changes the stored name.
     */
    @Test
    public void backOrEmptyNameSavesNothing() {
        String before = app.getUserData().getName();
        UserInfoNewActivity profile = Robolectric.buildActivity(UserInfoNewActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.name);
        name.setText("");
        profile.findViewById(R.id.btnTitleRight).performClick();
        assertAlert(R.string.no_input_for_user_name);
        // With the alert shown the editor stays open.
        assertFalse(profile.isFinishing());

        name.setText("Carol");
        tapTile(profile, 2);
        // Back finishes with RESULT_OK even though the edited name and tile 2 are dropped.
        profile.findViewById(R.id.btnTitleLeft).performClick();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals(before, app.getUserData().getName());
        // Both the in-memory user record and config key 257 still hold the name from before.
        assertEquals(before, UserConfigDao.getInstance(profile).readConfig(257));
    }

    /**
     * A file that does not decode as an image falls back to the built-in avatar; NATIVE graphics
     * gives bitmaps real pixels so sameAs compares their content.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFileThatIsNoPictureShowsTheBuiltInAvatar() throws Exception {
        BaseItem user = app.getUserData();
        // Type 1 with no description yields the built-in picture, captured first as the reference.
        user.setType(1);
        user.setDescription(null);
        ImageView builtIn = Robolectric.buildActivity(UserInfoNewActivity.class).setup().get().findViewById(R.id.avatar);
        File file = new File(FlashMemoryApp.getHeadDir(), "game.apk");
        // Five arbitrary bytes under an .apk name are not a decodable picture.
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});
        user.setDescription(file.getPath());
        ImageView shown = Robolectric.buildActivity(UserInfoNewActivity.class).setup().get().findViewById(R.id.avatar);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) builtIn.getDrawable()).getBitmap()));
    }

    /**
     * Taps a grid tile through performItemClick so the grid's item-click listener runs as for a
     * real tap; child index equals position because the grid is laid out from its first item.
     */
    private static void tapTile(UserInfoNewActivity profile, int position) {
        GridView grid = profile.findViewById(R.id.avatar_list);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
    }

    /**
     * Compares the latest AlertDialog's message with the given string resource.
     */
    private static void assertAlert(int message) {
        assertEquals(FlashMemoryApp.getInstance().getString(message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The device's media store: the platform hands it the camera's file:// target to scan. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Last argument passed to call; static so the test can read it after the editor triggers
         * the call.
         */
        static String scanned;

        /**
         * Records the argument and returns a Bundle whose EXTRA_STREAM is a fixed content Uri for
         * the new media entry.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        /**
         * Reports a successful start so Robolectric can register the provider.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations are unused here and return null or zero.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
