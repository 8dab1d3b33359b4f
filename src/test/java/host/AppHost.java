/*
 * Drives the app as a user starting it would, under Robolectric with native graphics so views
 * really draw. start resolves the launcher intent, builds each activity through its whole
 * lifecycle, lets the main looper settle, and then shows the screen. The loop takes its next
 * intent from the activities the previous screen started, so it hops from screen to screen until
 * nothing new starts or MAX_SCREENS is reached. show lays out a root that has no size yet, prints
 * its texts through printTexts and writes a numbered PNG. The shots counter is the state they
 * share.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Backend;

/**
 * Start host, not a test: `mvn test -Dtest=AppHost`. Starts the replacement server, launches the
 * app's launcher activity as a tap on its icon does, runs the main looper until the app settles,
 * then follows each activity the app starts. Every screen that comes up is printed (activity,
 * title, visible texts) and saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Caps the walk so that an app which keeps starting activities, such as a screen that
     * relaunches itself, still ends after ten rounds.
     */
    private static final int MAX_SCREENS = 10;
    /**
     * Number of pictures saved so far; it prefixes each file name so the files sort in the order
     * the screens were shown, e.g. 01-..., 02-....
     */
    private int shots;

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // The same intent a tap on the launcher icon sends; it is null when the manifest has no
        // activity with the launcher category.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (next == null) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        // ShadowDialog.getLatestDialog keeps returning the same dialog on later screens, so this
        // set stops one dialog from being printed once per screen.
        Set<Dialog> seen = new HashSet<>();
        // After the first pass, next comes from getNextStartedActivity, which removes the intent
        // from the queue; the loop ends once a settled screen started nothing.
        for (int i = 0; next != null && i < MAX_SCREENS; i++, next = shadowApp.getNextStartedActivity()) {
            // An intent with no component is implicit, such as one meant for a browser, and cannot
            // be built here. It is logged and skipped, but it still counts toward MAX_SCREENS, and
            // the loop update still fetches the next intent.
            if (next.getComponent() == null) {
                System.out.println("== leaves the app: " + next);
                continue;
            }
            // asSubclass throws ClassCastException when the named class is not an Activity, which
            // ends the whole run.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the decor view exists
            // before settle and show use it.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle(shadowApp);
            show(activity.getClass().getName(), activity.getTitle(), activity.getWindow().getDecorView());
            // Only the most recent dialog is checked, so a dialog covered by a later one on the
            // same screen is not printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // seen.add comes last so that a dialog is recorded only when it is actually showing.
            if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
                show("dialog over " + activity.getClass().getSimpleName(), null, dialog.getWindow().getDecorView());
            }
        }
    }

    /** Runs the main looper, with short real waits for network replies, until an activity starts or ~3 s pass. */
    private static void settle(ShadowApplication shadowApp) throws InterruptedException {
        // Each of up to 30 rounds moves the looper clock 250 ms, so delayed posts run, and sleeps
        // 100 ms of real time, so network threads can post their replies. The wait stops as soon
        // as an activity start is queued.
        for (int i = 0; i < 30 && shadowApp.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
        // A final idle runs whatever replies arrived during the last sleep, without moving the
        // clock again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(String name, CharSequence title, View root) throws Exception {
        System.out.println("== screen: " + name + (title != null ? "  title: " + title : ""));
        // A root may still be 0x0 here, for example a dialog's decor view. Width is measured
        // exactly to the screen width and height at most to the screen height, so a dialog keeps
        // its natural height.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            DisplayMetrics dm = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        printTexts(root);
        // Math.max(1, …) is needed because createBitmap throws on a zero width or height, which a
        // view that measured to nothing would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Each run of characters other than letters and digits becomes one underscore, e.g.
        // "dialog over MainActivity" as the third shot gives "03-dialog_over_MainActivity.png".
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name.replaceAll("[^A-Za-z0-9]+", "_")));
        // The result of mkdirs is not checked; if the directory is missing, the FileOutputStream
        // below throws instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality argument is ignored, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // getGlobalVisibleRect returns false when the view is clipped entirely out of its parents,
        // so text that is laid out but off screen is not printed.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint so that input fields still appear in the
            // output; a field with neither text nor hint prints nothing.
            if (text.getText().length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("   " + view.getClass().getSimpleName() + " (hint): " + text.getHint());
            }
        }
        // Children are walked by index, depth first, so the printed lines follow the view tree
        // from top to bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
