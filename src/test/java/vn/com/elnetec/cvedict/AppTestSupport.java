/*
 * Test helpers that play the device's part around the app. placeObb puts the build's expansion
 * file where MainActivity looks for it, so it must run before the activity is created. start then
 * drives creation, answers the permission request and waits out the progress dialog. idle and
 * texts are used afterwards to advance time and read the screen.
 */
package vn.com.elnetec.cvedict;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part for the tests: the expansion file where the store puts it, the app started as
 * Android starts it, the permission answer, and time passing on the main looper.
 */
public final class AppTestSupport {
    /**
     * The order matters: onRequestPermissionsResult gets one answer per entry, in this order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AppTestSupport() {
    }

    /** Places the expansion file that the build made where the store puts it. */
    public static void placeObb() throws Exception {
        // The path under the Android/obb folder for this package, inside the emulated external
        // storage.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/vn.com.elnetec.cvedict/main.5.vn.com.elnetec.cvedict.obb");
        obb.getParentFile().mkdirs();
        // The source comes from the build output named by the cvedict.target property. Replacing
        // any existing copy lets start run more than once in one test.
        Files.copy(new File(System.getProperty("cvedict.target"),
                "obb/main.5.vn.com.elnetec.cvedict.obb").toPath(), obb.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Starts MainActivity, answers its permission request if it asks, and lets the data copy finish. */
    public static MainActivity start(boolean grant) throws Exception {
        placeObb();
        // setup() runs create, start and resume, so any permission request is made during this
        // call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (shadowOf(activity).getLastRequestedPermission() != null) { // asked only when not held
            if (grant) {
                // The permission is granted before the result is delivered, so a check made by the
                // activity on the result sees it as held.
                shadowOf(activity.getApplication()).grantPermissions(STORAGE);
            }
            // The request code 101 and two equal answers, one for each STORAGE entry.
            activity.onRequestPermissionsResult(101, STORAGE, new int[] {answer, answer});
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits up to 200 rounds while the dialog shows.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            idle(100);
            // The real sleep lets work off the main looper make progress, since idle only moves
            // the looper's clock. The wait is bounded at about 4 seconds of real time.
            Thread.sleep(20);
        }
        return activity;
    }

    /** Lets ms of time pass on the main looper, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A TextView with empty text adds nothing. A non-empty one adds its own text before any
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first recursion, so the texts come out in child-index order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The data folder of the app. */
    public static File dataDir(Activity activity) {
        // The external files folder of the app, not getFilesDir.
        return new File(activity.getExternalFilesDir(null), "cvedict");
    }
}
