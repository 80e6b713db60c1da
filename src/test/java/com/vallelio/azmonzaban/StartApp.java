/*
 * The launcher activity is resolved through the package manager and built with Robolectric. The
 * main looper is then polled until that activity starts another one, shows a dialog, or the time
 * limit passes. A started activity is built in turn from its intent, and the looper is idled once
 * more so that any dialog of its own can appear. Both decor views are walked for their texts and
 * drawn into one bitmap, with the dialog centred over a dimmed screen.
 */
package com.vallelio.azmonzaban;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's launcher, not a test: starts the app as Android does, with Robolectric as the host.
 * It launches the manifest's launcher activity, runs the main looper through the splash (its
 * delay included), prints the screen or dialog that shows with its visible texts and saves it as
 * target/start-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Upper bound on the simulated time spent waiting, counted in 100 ms steps. If it runs out
     * with neither a next screen nor a dialog, the launcher activity itself is printed and saved.
     */
    private static final long SPLASH_LIMIT_MS = 20000;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Limiting the intent to this app's package keeps the resolve to the app's own launcher
        // entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // The resolved class is set on the intent, so the activity is built with the explicit
        // intent it would receive at launch.
        launch.setClassName(app, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        // The splash waits for the ad-config request (on a network thread), then for its delay.
        Intent next = null;
        Dialog dialog = null;
        for (long waited = 0; waited < SPLASH_LIMIT_MS && next == null && dialog == null; waited += 100) {
            // The short real sleep gives the network thread time to progress, because idling the
            // looper only moves the simulated clock.
            Thread.sleep(20);
            // Each pass advances simulated time by 100 ms, matching the step added to waited, so
            // the 20000 ms limit is 200 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing counts. One that has already been dismissed does
            // not end the wait.
            dialog = latest != null && latest.isShowing() ? latest : null;
        }
        if (next != null) {
            // Robolectric records the started intent without launching it, so the next activity is
            // built here from that intent.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // idle runs only the work already due without moving the clock, so tasks the new
            // screen posts with a delay stay pending.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            dialog = latest != null && latest.isShowing() ? latest : null;
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        if (dialog != null) {
            System.out.println("Dialog over it: " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView());
        }
        save(activity, dialog, new File("target/start-screen.png"));
    }

    /**
     * Prints each non-empty text found in the view tree, indented under the screen or dialog
     * heading.
     */
    private static void print(View root) {
        for (String text : TestSupport.texts(root)) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
    }

    private static void save(Activity activity, Dialog dialog, File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what lets
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // A black wash at alpha 0x80 of 255, about half opaque, dims the screen under the
            // dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Shifting by half the size difference centres the dialog. For example, a 1080-wide
            // screen and a 900-wide dialog give an x offset of 90.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The parent directory is created if it is absent. The PNG is written at quality 100 and
        // the stream is closed by try-with-resources.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + file.getPath());
    }
}
