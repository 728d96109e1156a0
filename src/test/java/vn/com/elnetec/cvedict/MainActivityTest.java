/*
 * Starts MainActivity with the permission request granted or refused. It checks the first-run data
 * install, the bottom bar's fragments and titles, the about page and the double-Back exit. content
 * reads whichever fragment currently fills frContent. Each bar switch is followed by idling so the
 * fragment transaction has run before the fragment is read.
 */
package vn.com.elnetec.cvedict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 13: start with the data install, navigation, and the about page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Test
    public void grantedInstallsDataAndShowsSearch() throws Exception {
        MainActivity activity = AppTestSupport.start(true);
        // The progress dialog shown during the install must already be closed when start returns.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Đang nạp dữ liệu", shadowOf(progress).getTitle());
        assertFalse(progress.isShowing());
        // Exactly two permissions are asked for in one request.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length == 2);
        for (String name : new String[] {"contents.db", "index.db", "handwriting-zh_TW.model", "dbuser.sqlite"}) {
            assertTrue(name, new File(AppTestSupport.dataDir(activity), name).length() > 0);
        }
        // A relative path, so it is resolved against the test run's working directory.
        assertTrue(new File("data/data/vn.com.elnetec.cvedict/databases/dbuser.sqlite").exists());
        // A later start that finds a data file missing restores it and keeps the user's bookmarks.
        DataAccess data = new DataAccess(AppTestSupport.dataDir(activity).toString());
        data.addBookmark(1);
        new File(AppTestSupport.dataDir(activity), "index.db").delete();
        AppTestSupport.start(true);
        // data still points at the same folder, so this reads the bookmark after the second start
        // has restored index.db.
        assertTrue(data.isBookmarked(1));
        assertTrue(new File(AppTestSupport.dataDir(activity), "index.db").length() > 0);
        assertTrue(content(activity) instanceof SearchFragment);
        assertEquals("Tra cứu", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void refusedClosesDialogWithToast() throws Exception {
        MainActivity activity = AppTestSupport.start(false);
        // With permission refused, the dialog is closed, a toast explains why, and nothing is
        // copied.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("bạn phải cấp quyền cho ứng dụng truy cập bộ nhớ để đọc dữ liệu!",
                ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppTestSupport.dataDir(activity), "index.db").exists());
    }

    @Test
    public void bottomBarSwitchesFragmentsAndTitles() throws Exception {
        MainActivity activity = AppTestSupport.start(true);
        BottomNavigationView bar = activity.findViewById(R.id.navigation);
        // The three arrays run in step: index i holds a tab, the fragment it must show and its
        // action bar title.
        int[] items = {R.id.navigation_history, R.id.navigation_favorite, R.id.navigation_about};
        Class<?>[] fragments = {HistoryFragment.class, FavoritesFragment.class, AboutFragment.class};
        String[] titles = {"Lịch sử tra cứu", "Danh sách đánh dấu", "Giới thiệu"};
        for (int i = 0; i < items.length; i++) {
            bar.setSelectedItemId(items[i]);
            AppTestSupport.idle(100);
            assertEquals(fragments[i], content(activity).getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
        }
        WebView about = activity.findViewById(R.id.webview_about);
        assertEquals("file:///android_asset/about.html", shadowOf(about).getLastLoadedUrl());
        // Opening the asset throws if about.html is missing, so the URL checked above points at a
        // real file.
        activity.getAssets().open("about.html").close();
        bar.setSelectedItemId(R.id.navigation_web);
        AppTestSupport.idle(100);
        assertTrue(content(activity) instanceof WebFragment);
        // The web tab hides the action bar; returning to the search tab shows it again with its
        // title.
        assertFalse(activity.getSupportActionBar().isShowing());
        bar.setSelectedItemId(R.id.navigation_search);
        AppTestSupport.idle(100);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Tra cứu", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity activity = AppTestSupport.start(true);
        // The first Back only shows the exit hint and starts the two-second window.
        activity.onBackPressed();
        assertEquals("Bấm Back lần nữa để thoát ứng dụng", ShadowToast.getTextOfLatestToast());
        // Idling for 2100 ms lets the window lapse, so the next Back counts as a first press
        // again; only the third press, right after it, finishes the activity.
        AppTestSupport.idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frContent);
    }
}
