/*
 * Runs the whole app start in Robolectric and records what the user would see. AppTestSupport does
 * the host's work first and returns once the progress dialog is gone. The decor view is then drawn
 * into a bitmap of its own size, and the visible texts are printed. The output folder comes from
 * the cvedict.target system property, which must be set before the test runs.
 */
package vn.com.elnetec.cvedict;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in Robolectric, its Android host here, doing the host's part only: it places the
 * expansion file, launches MainActivity, grants the storage permission when asked, lets the data
 * copy finish, then saves the screen to target/start.png and prints the title and texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppTestSupport.start(true);
        // A further half second of main-looper time lets work posted after the copy finish before
        // the screen is drawn.
        AppTestSupport.idle(500);
        View screen = activity.getWindow().getDecorView();
        // The decor view is already laid out at the configured 360x640 dp screen, so its width and
        // height are non-zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("cvedict.target"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (String text : AppTestSupport.texts(screen)) {
            System.out.println("Text: " + text);
        }
        System.out.println("Screen saved to " + png);
    }
}
