/*
 * Walks SlideHomeActivity through its side menu, its two home modes and the first-run guide with
 * Robolectric. With the choreographer paused, every check that depends on a fragment change or the
 * menu slide first moves the main looper's clock through frames(). content() moves it one 100 ms
 * step and menuShown() twenty steps. Tests write guide_trans and mode_shake before building the
 * screen and read the same preferences back after clicks. The store is released after each test.
 */
package com.android.flashmemory.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;

/** J4: SlideHomeActivity, its side menu (HomeFragment), the two home modes and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class SlideHomeTest {

    private final FlashMemoryApp app = FlashMemoryApp.getInstance();

    @Before
    public void frameByFrame() {
        // IntroAnimFragment's start animation loops for ever: frames come only as the clock moves,
        // and a fragment change waits for the next frame
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void release() {
        app.releaseStore();
    }

    @Test
    public void sideMenuEditsProfileOpensItsScreensAndSwitchesMode() {
        app.setBoolPref("guide_trans", true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off first, so the next assertion shows that starting the home screen
        // turns it back on.
        wifi.setWifiEnabled(false);
        SlideHomeActivity home = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        assertTrue(content(home) instanceof ShakeHomeFragment);
        assertTrue(wifi.isWifiEnabled());

        home.findViewById(R.id.button_menu).performClick();
        assertTrue(menuShown(home));
        home.findViewById(R.id.info_item_container).performClick();
        IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        // The profile editor is built from the very intent the home screen started for a result.
        UserInfoNewActivity profile = Robolectric.buildActivity(UserInfoNewActivity.class, edit.intent)
                .setup().get();
        ((EditText) profile.findViewById(R.id.name)).setText("Dora");
        profile.findViewById(R.id.btnTitleRight).performClick();
        // The OK result is delivered by hand through the shadow; only then does the home screen
        // show the saved name.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Dora", ((TextView) home.findViewById(R.id.id_user_name)).getText().toString());

        assertStarts(home, R.id.id_invite, InviteNewActivity.class);
        // The default of true makes this pass only if opening the invite screen wrote false.
        assertFalse(app.getBoolPref("guide_invite", true));
        assertStarts(home, R.id.feedback_container, FeedbackActivity.class);
        home.findViewById(R.id.share_container).performClick();
        // The share row opens the system chooser rather than one of the app's screens.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

        // Turning shake mode on swaps in the intro fragment, writes mode_shake and hides the menu.
        home.findViewById(R.id.on_container).performClick();
        assertTrue(content(home) instanceof IntroAnimFragment);
        assertTrue(app.getBoolPref("mode_shake", false));
        assertFalse(menuShown(home));
        // The hardware menu key opens the menu just as the menu button does.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menuShown(home));
        home.findViewById(R.id.off_container).performClick();
        assertTrue(content(home) instanceof ShakeHomeFragment);
        assertFalse(app.getBoolPref("mode_shake", true));
        assertStarts(home, R.id.button_history, HistoryNewActivity.class);
    }

    @Test
    public void firstRunGuideLeadsToFileTabsAndComesBackFromTheMenu() {
        // No guide preference is set, so the first-run mask is shown over the shake home.
        SlideHomeActivity home = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        // Tapping the mask opens the tabs with file limit 513 and takes the mask out of the view
        // tree.
        home.findViewById(R.id.guide_trans_mask).performClick();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(513, app.getFileLimit());
        assertNull(home.findViewById(R.id.guide_trans_mask));

        home.findViewById(R.id.button_menu).performClick();
        // The guide row closes the menu and puts the mask back; its close button then removes the
        // mask and records guide_trans.
        home.findViewById(R.id.guide_container).performClick();
        assertFalse(menuShown(home));
        assertNotNull(home.findViewById(R.id.guide_trans_mask));
        home.findViewById(R.id.guide_slide_close_button).performClick();
        assertNull(home.findViewById(R.id.guide_trans_mask));
        // The default false means only a written true passes.
        assertTrue(app.getBoolPref("guide_trans", false));

        // in the other mode the slide guide leads to the tabs in SUPER MODE
        app.setModeShake(true);
        // guide_trans is cleared again, so the intro home shows its own slide guide.
        app.setBoolPref("guide_trans", false);
        SlideHomeActivity intro = Robolectric.buildActivity(SlideHomeActivity.class).setup().get();
        assertTrue(content(intro) instanceof IntroAnimFragment);
        intro.findViewById(R.id.guide_slide_mask).performClick();
        // This guide sets 512, not the 513 the shake home's guide set.
        assertEquals(512, app.getFileLimit());
        assertNull(intro.findViewById(R.id.guide_slide_mask));
    }

    private static android.app.Fragment content(Activity home) {
        // One 100 ms step yields the frame a fragment change waits for.
        frames(1);
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Whether the menu is in view once the content has slid. */
    private static boolean menuShown(Activity home) {
        // Twenty steps, two seconds of clock, give the slide time to finish before visibility is
        // read.
        frames(20);
        return home.findViewById(R.id.menu_frame2).isShown();
    }

    /** Lets the clock run 100 ms at a time: the frames come one by one. */
    private static void frames(int tenths) {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Clicks the view and compares the next started activity's class. If nothing was started, next
     * is null and the test fails.
     */
    private static void assertStarts(Activity home, int row, Class<?> screen) {
        home.findViewById(row).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
