/*
 * A Robolectric test that starts the app from its launcher activity and follows up to five started
 * activities, saving a PNG of each one. RemoteServers is started first and stopped in finally, so
 * it stops even when a screen fails.
 */
package com.android.flashmemory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.RemoteServers;

/**
 * Starts the app the way the launcher does, under Robolectric: the manifest's MAIN/LAUNCHER
 * activity in the manifest's Application, the splash timer left to run out, then each screen that
 * comes to the front. Prints each front activity and saves target/screens/N-Name.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        RemoteServers.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher query runs against the test manifest; get(0) takes the first match and
            // needs at least one.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            Intent next = launch.setClassName(launch.getPackage(), found.get(0).activityInfo.name);
            File dir = new File("target/screens");
            dir.mkdirs();
            // At most five screens; the loop also ends as soon as an activity starts nothing.
            for (int n = 1; next != null && n <= 5; n++) {
                // The class named in the started Intent is loaded by reflection and built with
                // that same Intent, so its extras reach the new activity.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                // Moving the main looper's clock forward 4 s runs the delayed messages that fall
                // due in that time, such as a splash timer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                System.out.println("front activity: " + activity.getClass().getName());
                shot(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            RemoteServers.stop();
        }
    }

    private static void shot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so setup must already have measured the
        // view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
