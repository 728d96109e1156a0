/*
 * Types queries into the search tab and reads the rows the list adapter builds. It covers pinyin
 * matches, with the matched letters in red and a shortened meaning, and the simplified and
 * traditional labels. It also covers the wildcard, the empty query, and a tap that opens
 * DetailsActivity and is logged in history.
 */
package vn.com.elnetec.cvedict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3: search by word or pinyin, and a tapped result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    @Test
    public void typingListsEntriesAndTapOpensDetails() throws Exception {
        MainActivity activity = AppTestSupport.start(true);
        SearchView search = activity.findViewById(R.id.searchView);
        ListView list = activity.findViewById(R.id.lstDict);

        search.setQuery("ri", false);
        // ri matches two entries, with 日 first.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("日", text(row, R.id.txtW).toString());
        CharSequence pinyin = text(row, R.id.txt_pin);
        assertEquals("ri", pinyin.toString());
        // The span over characters 0 to 2 covers the typed ri.
        ForegroundColorSpan red = ((Spanned) pinyin).getSpans(0, 2, ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        // The meaning is cut short and ends with " ...".
        assertEquals("rì 1. Mặt trời. 2. Ngày, ban n ...", text(row, R.id.txt_C).toString());

        search.setQuery("han", false);
        // For han, the pinyin field of the first two rows holds the Giản thể and Phồn thể labels
        // instead.
        assertEquals("Giản thể", text(list.getAdapter().getView(0, null, list), R.id.txt_pin).toString());
        assertEquals("Phồn thể", text(list.getAdapter().getView(1, null, list), R.id.txt_pin).toString());

        search.setQuery("*", false);
        assertEquals("日", text(list.getAdapter().getView(0, null, list), R.id.txtW).toString());

        search.setQuery("", false);
        // An empty query empties the list rather than listing everything.
        assertEquals(0, list.getAdapter().getCount());

        search.setQuery("大", false);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 of the two 大 entries is 大学.
        list.performItemClick(list, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("大学", details.getStringExtra("w"));
        assertTrue(details.getStringExtra("c").startsWith("dàxué"));
        DataAccess data = new DataAccess(AppTestSupport.dataDir(activity).toString());
        // The tap is logged, so the newest history page holds 大学's row id, 8.
        assertEquals(8, data.getHistoryPages().get(0).getRowId());
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
