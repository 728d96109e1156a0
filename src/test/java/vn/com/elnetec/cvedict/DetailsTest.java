/*
 * Drives the details screen, the lookup popup and the stroke-order screen as a user would. Each
 * test starts the app through AppTestSupport and opens the next screen from the intent the
 * previous one fired, using Robolectric's record of started activities. It then taps buttons or
 * selection-menu items and reads back the newest alert message, the spoken text, the next intent
 * or drawn pixels. Every helper reads the latest recorded dialog, TextToSpeech or intent, so each
 * check must follow the action it observes.
 */
package vn.com.elnetec.cvedict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Jobs 5, 6 and 7: details, the lookup popup and the stroke order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailsTest {
    @Test
    public void detailsShowEntriesInRedAndButtonsWork() throws Exception {
        // Search result 0 for 东西 is expected to be row 10, which the bookmark checks below use.
        DetailsActivity a = details("东西");
        Spanned text = (Spanned) ((TextView) a.findViewById(R.id.txtDetails)).getText();
        // Two entries for 东西, each in the form word, \r\n, reading, \n, meaning, joined by \r\n.
        assertTrue(text.toString(), text.toString().matches(
                "东西\r\ndōngxi\nĐồ vật[^东]*\r\n东西\r\ndōngxī\nPhía đông.*"));
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // Only the second of the two colour spans is checked. It is expected to be red and to
        // cover exactly 东西.
        assertEquals(Color.RED, spans[1].getForegroundColor());
        assertEquals("东西", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        // The stroke button is expected to be hidden for a two-character word.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_hand_details).getVisibility());
        ImageButton fav = a.findViewById(R.id.btn_fav_details);
        DataAccess data = new DataAccess(AppTestSupport.dataDir(a).toString());
        String[] notices = {"Đã thêm vào đánh dấu", "Đã xoá ra khỏi đánh dấu"};
        int[] icons = {R.drawable.img_fav_on, R.drawable.img_fav_off};
        // Round 0 adds the bookmark, with its notice and the on icon. Round 1 removes it, with the
        // other notice and the off icon.
        for (int n = 0; n < 2; n++) {
            fav.performClick();
            assertEquals(n == 0, data.isBookmarked(10));
            assertEquals(notices[n], notice());
            assertEquals(icons[n], shadowOf(fav.getDrawable()).getCreatedFromResId());
        }
        a.findViewById(R.id.btn_sound_details).performClick();
        assertEquals("东西", spoken());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectionLooksUpInPopupAndSpeaksChineseOnly() throws Exception {
        DetailsActivity a = details("东西");
        TextView tv = a.findViewById(R.id.txtDetails);
        // Characters 0 to 2 are 东西.
        act(tv, 0, 2, R.id.action_tracuu);
        Intent i = shadowOf(a).getNextStartedActivity();
        // The lookup action is expected to pass the selection under the wordtosearch extra.
        assertEquals("东西", i.getStringExtra("wordtosearch"));
        DialogDetailsActivity popup = start(DialogDetailsActivity.class, i);
        // The popup text is expected to begin with \r\n, then list the same two entries.
        assertTrue(text(popup).matches("\r\n东西\r\ndōngxi\nĐồ vật.*\r\n东西\r\ndōngxī\nPhía đông.*"));
        popup.findViewById(R.id.img_close_dialog).performClick();
        assertTrue(popup.isFinishing());
        i.putExtra("wordtosearch", "不在");
        // The same intent with a word that has no entry is expected to show only this message.
        assertEquals("không tìm thấy", text(start(DialogDetailsActivity.class, i)));
        // A backward selection from 2 to 0 is expected to speak the same word.
        act(tv, 2, 0, R.id.action_nghe); // selected from right to left
        assertEquals("东西", spoken());
        // Characters 4 to 10 are dōngxi, the reading line, so nothing is spoken and a notice is
        // shown.
        act(tv, 4, 10, R.id.action_nghe);
        assertEquals("không phải tiếng Trung không thể đọc", notice());
    }

    @Test
    public void speechIsChineseAndReleasedWithTheScreen() throws Exception {
        Intent i = new Intent(AppTestSupport.start(true), DetailsActivity.class)
                .putExtra("w", "你好").putExtra("rowid", 14).putExtra("c", "nǐhǎo");
        // The intent carries the word, row id and reading, as the screen reads them.
        ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, i).setup();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The engine's start-up is completed by hand; the screen then sets the language in
        // response.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.SIMPLIFIED_CHINESE, tts.getCurrentLanguage());
        // Destroying the screen is expected to shut the engine down.
        screen.destroy();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void strokeOrderOpensOnlyForOneHanWithSvg() throws Exception {
        DetailsActivity a = details("日");
        a.findViewById(R.id.btn_hand_details).performClick();
        // The button opens the stroke screen for 日 with this file name.
        assertEquals("065e5.svg", strokeFile(a));
        TextView tv = a.findViewById(R.id.txtDetails);
        act(tv, 0, 1, R.id.action_cachviet);
        assertEquals("065e5.svg", strokeFile(a));
        int p = tv.getText().toString().indexOf("日出");
        // The selection at p + 1 covers only 出, a single Han character with no stroke file.
        act(tv, p + 1, p + 2, R.id.action_cachviet);
        assertEquals("Chữ này hiện tại chưa có cách viết", notice());
        // Two characters selected, so no single character to show.
        act(tv, p, p + 2, R.id.action_cachviet);
        assertEquals("Vui lòng chọn một chữ để hiển thị cách viết", notice());
        // Index 3 is not a Han character.
        act(tv, 3, 4, R.id.action_cachviet);
        assertEquals("Vui lòng chọn một chữ Hán", notice());
        // A row id of -1 and a character with no stroke file, so the button shows the no-stroke
        // notice.
        Intent water = new Intent(a, DetailsActivity.class).putExtra("w", "水")
                .putExtra("rowid", -1).putExtra("c", "shuǐ");
        start(DetailsActivity.class, water).findViewById(R.id.btn_hand_details).performClick();
        assertEquals("Chữ này hiện tại chưa có cách viết", notice());
    }

    @Test
    public void strokeOrderAnimatesStrokesInRedAndReplays() throws Exception {
        // The main activity is started first so the data is copied before the stroke screen reads
        // its SVG.
        Activity host = AppTestSupport.start(true);
        KanjiWriteActivity a = start(KanjiWriteActivity.class, new Intent(host, KanjiWriteActivity.class)
                .putExtra("word", "十").putExtra("filename", "05341.svg"));
        View v = a.findViewById(R.id.kanjiStrokeView);
        // 400 ms of looper time lets the automatic first run finish, so both strokes are red.
        AppTestSupport.idle(400);
        assertTrue(red(v, 25, 52) && red(v, 54, 80));
        a.findViewById(R.id.btn_redraw_kanji).performClick();
        // {ms to let pass, x, y in the viewBox, 1 if red}: 十 is M16 52 L93 52, then M54 14 L54 98.
        int[][] checks = {{0, 25, 52, 0}, {80, 25, 52, 1}, {0, 85, 52, 0}, {100, 85, 52, 1},
            {0, 54, 80, 0}, {200, 54, 80, 1}};
        // Each row's x or y sits partway along a stroke. x 25 is 9 of the first stroke's 77 units,
        // x 85 is 69 of them, and y 80 is 66 of the second stroke's 84 units, so each turns red
        // only after enough steps.
        for (int[] c : checks) {
            AppTestSupport.idle(c[0]);
            assertEquals(c[0] + "," + c[1], c[3] == 1, red(v, c[1], c[2]));
        }
        // The assertion expects a tap on the view to start again from an empty square.
        v.performClick();
        assertFalse(red(v, 54, 80));
        a.findViewById(R.id.btn_close_dialoag_kanji).performClick();
        assertTrue(a.isFinishing());
    }

    private static DetailsActivity details(String query) throws Exception {
        MainActivity main = AppTestSupport.start(true);
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(query, false);
        AppTestSupport.idle(100);
        ((ListView) main.findViewById(R.id.lstDict)).performItemClick(null, 0, 0);
        return start(DetailsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Selects [from, to) of tv and taps item in the selection menu. */
    private static void act(TextView tv, int from, int to, int item) {
        Selection.setSelection((Spannable) tv.getText(), from, to);
        // The menu goes through the same callback the screen installed, so its items and click
        // handling are the real ones.
        ActionMode.Callback callback = tv.getCustomSelectionActionModeCallback();
        ActionMode mode = tv.startActionMode(callback);
        // Calls the click handler directly with the item found by its id.
        callback.onActionItemClicked(mode, mode.getMenu().findItem(item));
    }

    private static String strokeFile(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails unless the last started activity is the stroke screen.
        assertEquals(KanjiWriteActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("filename");
    }

    private static String notice() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_dialoag_contents)).getText().toString();
    }

    /** Whether the pixel at viewBox point (x, y), scaled uniformly and centred, is red. */
    private static boolean red(View v, int x, int y) {
        int w = v.getWidth(), h = v.getHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Uses the same fit as KanjiStrokeView for the default 109-unit box. For example, a
        // 218x300 view gives s = 2.
        float s = Math.min(w, h) / 109f;
        // With s = 2, viewBox point (25, 52) maps to pixel (0 + 50, 41 + 104) = (50, 145). Only an
        // exact Color.RED pixel counts.
        return b.getPixel((int) ((w - 109 * s) / 2 + x * s), (int) ((h - 109 * s) / 2 + y * s)) == Color.RED;
    }
}
