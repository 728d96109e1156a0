/*
 * Checks MainActivity's history and favourites tabs. Lookups made from the search tab, and
 * bookmarks written straight through DataAccess, must appear newest first and open details when
 * tapped. They must also disappear after the confirm dialogs. open switches the bottom bar and
 * idles so the tab's fragment exists before its list is fetched.
 */
package vn.com.elnetec.cvedict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8 and 9: the history and favourites tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryFavoritesTest {

    @Test
    public void historyListsLookupsNewestFirstOpensAndClears() throws Exception {
        MainActivity activity = AppTestSupport.start(true);
        SearchView search = activity.findViewById(R.id.searchView);
        ListView results = activity.findViewById(R.id.lstDict);
        // Each search followed by a tap on the first result logs one lookup; 人 goes in before 口.
        for (String word : new String[] {"人", "口"}) {
            search.setQuery(word, false);
            results.performItemClick(results, 0, 0);
        }
        ListView list = open(activity, R.id.navigation_history, R.id.listview_his);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("口", ((WordEntry) list.getAdapter().getItem(0)).getWord());
        // Drops the intents that the search taps started, so the next one read is the history
        // tap's.
        shadowOf(activity).clearNextStartedActivities();
        // Position 1 holds the older lookup, 人, which the installed data keeps at row id 3.
        list.performItemClick(list, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("人", details.getStringExtra("w"));
        assertEquals(3, details.getIntExtra("rowid", -1));

        activity.findViewById(R.id.img_clear_his).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // In this dialog the confirming Có button is the negative one.
        assertEquals("Có", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(100);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void favoritesListNewestFirstAndLongPressRemoves() throws Exception {
        MainActivity activity = AppTestSupport.start(true);
        // A second DataAccess on the same data folder writes bookmarks without the UI; row 9 is
        // added last, so it leads the list.
        DataAccess data = new DataAccess(AppTestSupport.dataDir(activity).toString());
        data.addBookmark(1);
        data.addBookmark(9);
        ListView list = open(activity, R.id.navigation_favorite, R.id.listview_fav);
        assertEquals("中国", ((WordEntry) list.getAdapter().getItem(0)).getWord());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog actions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Bỏ đánh dấu", actions.getItems()[0].toString());
        actions.clickOnItem(0);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The removed row is still listed until the notice's positive button is pressed and the
        // looper idles, which leaves only 日.
        assertEquals(2, list.getAdapter().getCount());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("日", ((WordEntry) list.getAdapter().getItem(0)).getWord());
    }

    private static ListView open(MainActivity activity, int item, int list) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        AppTestSupport.idle(100);
        return activity.findViewById(list);
    }
}
