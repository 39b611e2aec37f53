/*
 * Runs the app from its launcher intent under Robolectric while StandInServers is open. It opens
 * each activity the app starts in turn and saves a picture and the texts of every new screen and
 * dialog. The loop in start() builds the last started activity, saves any newly shown dialog, runs
 * the app's pending work, then takes the next started activity. It stops after MAX_SCREENS saves
 * or QUIET_MILLIS with nothing new. write() calls settle() first, so a screen is only saved once
 * no spinner shows and its texts have held still, or once SETTLE_MILLIS runs out.
 */
package com.dramevik.portail_citoyen_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the manifest's launcher activity as the launcher would, with the app
 * server stand-in on 127.0.0.1:8443 (and the card SDK's host beside it), lets the app go on by itself (each activity it starts is
 * started in turn) and writes what each screen shows, once the app's work for it has settled,
 * under target/screens: NN-Name.png and NN-Name.txt (its texts). Not a test of the suite: the
 * README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The run ends when neither a new screen nor a new dialog has appeared for this long.
     */
    private static final long QUIET_MILLIS = 15_000;
    /**
     * Checked at the top of each pass against the count of saved files.
     */
    private static final int MAX_SCREENS = 20;
    private static final long SETTLE_MILLIS = 10_000;
    private static final long STILL_MILLIS = 500;

    /**
     * Relative to the working directory; created at the start of the run.
     */
    private final File out = new File("target/screens");
    /**
     * Shared by every write(). It numbers the saved files from 01 in the order they were saved.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        try (StandInServers servers = new StandInServers()) {
            Application app = RuntimeEnvironment.getApplication();
            // Null when the app has no launcher activity. The loop then only waits out
            // QUIET_MILLIS.
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The last dialog saved. A dialog that stays open across passes is saved only once.
            Dialog shownDialog = null;
            long quietSince = System.currentTimeMillis();
            while (screens < MAX_SCREENS && System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
                if (next != null) {
                    Activity activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    write(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                    quietSince = System.currentTimeMillis();
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // getLatestDialog() can return a dialog already closed. isShowing() keeps it from
                // being saved again.
                if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                    shownDialog = dialog;
                    write("Dialog", dialog.getWindow().getDecorView());
                    quietSince = System.currentTimeMillis();
                }
                // the app's own work: its main looper's tasks and timers, and its background calls
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
                // Takes one started intent per pass, or null when none is left. Any others stay
                // queued for later passes.
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /**
     * Waits (at most SETTLE_MILLIS) until the app's own work for the screen has settled: no spinner
     * showing and its texts the same for STILL_MILLIS, so the picture shows what a person sees.
     */
    private static void settle(View root) throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        long stillSince = System.currentTimeMillis();
        String shown = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            // A shown spinner makes now null, which always counts as a change. Stillness is only
            // timed while no spinner shows.
            String now = spinning(root) ? null : texts.toString();
            // For example, with texts unchanged and no spinner from the start: the first pass
            // moves from null and resets stillSince. Roughly 500 ms later the method returns.
            if (now == null || !now.equals(shown)) {
                shown = now;
                stillSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stillSince >= STILL_MILLIS) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static boolean spinning(View view) {
        if (!view.isShown()) return false;
        // Only indeterminate bars count as spinners. A determinate progress bar does not hold the
        // screen back.
        if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (spinning(group.getChildAt(i))) return true;
        }
        return false;
    }

    private void write(String name, View root) throws IOException, InterruptedException {
        settle(root);
        // Pre-increment, so the first file is "01-Name"; the third, if it is a dialog, is
        // "03-Dialog".
        String base = String.format("%02d-%s", ++screens, name);
        // A root never laid out has width 0, and createBitmap rejects a zero size. It is laid out
        // at the full display size first.
        if (root.getWidth() == 0) {
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
            // For PNG the quality argument has no effect, because the format is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // One text per line, in UTF-8, in the same order as the walk below.
        Files.write(new File(out, base + ".txt").toPath(), texts, StandardCharsets.UTF_8);
        System.out.println("screen " + base + ": " + texts);
    }

    /**
     * Depth-first over shown views only. Empty or null texts are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
