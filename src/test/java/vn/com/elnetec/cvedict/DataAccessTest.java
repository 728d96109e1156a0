/*
 * Checks DataAccess against the real built databases. Before each test, index.db and dbuser.sqlite
 * are copied from the build's assets and the expansion file is unpacked into one folder, and
 * DataAccess is opened on that folder. Tests then call DataAccess and, where a row count matters,
 * open the SQLite file directly to see what clearing leaves behind.
 */
package vn.com.elnetec.cvedict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules that search and the history lists rest on, read through DataAccess. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DataAccessTest {
    private File dir;
    private DataAccess data;

    @Before
    public void installData() throws Exception {
        // A fresh folder under the app's internal files directory; the files are copied without
        // replacing.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cvedict");
        dir.mkdirs();
        File assets = new File(System.getProperty("cvedict.target"), "assets");
        for (String name : new String[] {"index.db", "dbuser.sqlite"}) {
            Files.copy(new File(assets, name).toPath(), new File(dir, name).toPath());
        }
        // The expansion file goes into the same folder as the two databases, so DataAccess sees
        // all the data under one path.
        new ObbExtractor().extract(System.getProperty("cvedict.target")
                + "/obb/main.5.vn.com.elnetec.cvedict.obb", dir);
        data = new DataAccess(dir.toString());
    }

    @Test
    public void searchIsAPrefixMatchOnWordOrPinyin() {
        assertEquals(List.of("日", "日本"), words(data.searchPages("日")));
        // The pinyin key ri finds the same two words as the character 日, in the same order.
        assertEquals(List.of("日", "日本"), words(data.searchPages("ri")));
        // 本 only appears inside 日本, not at its start, so a prefix search finds nothing.
        assertEquals(List.of(), words(data.searchPages("本")));
        // An empty query is expected to return nothing, not every entry.
        assertEquals(List.of(), words(data.searchPages("")));
        WordEntry sun = data.searchPages("日").get(0);
        assertEquals("ri", sun.getPinyin());
        assertTrue(sun.getMeaning().startsWith("rì\n1. Mặt trời."));
        // With 10 passed in, the entry with row id 10 is expected to be left out. Only the other
        // 东西, row 11, comes back.
        assertEquals(List.of("东西"), words(data.findOtherPagesWithWord("东西", 10)));
        assertEquals(11, data.findOtherPagesWithWord("东西", 10).get(0).getRowId());
    }

    @Test
    public void searchListsAtMost100Entries() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "index.db").toString(), null, 0);
        for (int i = 0; i < 150; i++) {
            // Adds 150 words all starting with x into table w of index.db, each with t set to 0
            // and the word as its s value.
            db.execSQL("insert into w (w, t, s) values (?, 0, ?)", new Object[] {"x" + i, "x" + i});
        }
        db.close();
        // Expects the limit of 100 rather than all 150.
        assertEquals(100, data.searchPages("x").size());
    }

    @Test
    public void historyKeeps200NewestFirstAndClearingKeepsTheSlots() {
        // Row 1 goes in first, so it is the oldest of 201 adds and should fall out of the 200
        // kept.
        data.addHistory(1);
        for (int i = 0; i < 200; i++) {
            data.addHistory(i % 2 == 0 ? 2 : 3);
        }
        List<WordEntry> pages = data.getHistoryPages();
        assertEquals(200, pages.size());
        // The last add has i = 199, which is odd, so the newest is 3.
        assertEquals(3, pages.get(0).getRowId());
        // The oldest kept add is i = 0, which is even, so it is 2.
        assertEquals(2, pages.get(199).getRowId());
        data.clearHistoryIds();
        assertEquals(0, data.getHistoryPages().size());
        // Clearing empties the list but is expected to leave the table's 200 rows in place.
        assertEquals(200, count("his"));
        data.addHistory(5);
        // After a clear, a new add should show first.
        assertEquals(5, data.getHistoryPages().get(0).getRowId());
    }

    @Test
    public void webHistoryListsNewest100AndClearingKeepsTheSlots() {
        for (int i = 0; i < 101; i++) {
            data.addWebHistory("http://a/" + i, "Trang " + i);
        }
        List<BookmarkItem> pages = data.getWebHistory();
        assertEquals(100, pages.size());
        assertEquals("http://a/100", pages.get(0).getUrl());
        // Page 0 is the 101st newest, so the 100th place in the list holds page 1.
        assertEquals("Trang 1", pages.get(99).getTitle());
        // The table is expected to hold 2000 rows after only 101 adds, so adds fill existing slots
        // rather than grow it.
        assertEquals(2000, count("webhis"));
        data.clearWebHistory();
        assertEquals(0, data.getWebHistory().size());
        assertEquals(2000, count("webhis"));
        data.addWebHistory("http://b", "B");
        assertEquals("http://b", data.getWebHistory().get(0).getUrl());
    }

    private long count(String table) {
        // Opens dbuser.sqlite directly, outside DataAccess, to count raw rows including emptied
        // slots.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "dbuser.sqlite").toString(), null, 0);
        long rows = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return rows;
    }

    private static List<String> words(List<WordEntry> entries) {
        List<String> words = new ArrayList<String>();
        for (WordEntry entry : entries) {
            words.add(entry.getWord());
        }
        return words;
    }
}
