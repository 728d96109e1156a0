/*
 * Drives the handwriting screen with synthetic touch strokes and checks the candidates it offers.
 * It then follows each way a drawn character leaves the screen: back to MainActivity's search tab,
 * through undo, redraw and close, or into the quick search box. Each test first calls
 * AppTestSupport.start(true) so the data files are installed. drawTen waits for the model, draws 一
 * and then 十, and hands the screen back to the test. Results are passed between activities by hand
 * with receiveResult, because Robolectric only records the intents it is asked to start.
 */
package vn.com.elnetec.cvedict;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 4 and 12: handwriting input (Zinnia) and Quick search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HandwritingTest {

    @Test
    public void drawnCharacterIsSearchedFromSearchTab() throws Exception {
        MainActivity main = AppTestSupport.start(true);
        main.findViewById(R.id.btn_kanji_draw).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        KanjiDrawActivity draw = drawTen(started);
        // The candidate buttons sit in one row, found as the parent of btnA.
        ViewGroup row = (ViewGroup) draw.findViewById(R.id.btnA).getParent();
        // drawTen has already asserted that 十 is among the texts, so indexOf finds a real child
        // here; tapping it finishes the screen with the character.
        row.getChildAt(AppTestSupport.texts(row).indexOf("十")).performClick();
        assertTrue(draw.isFinishing());
        assertEquals(RESULT_OK, shadowOf(draw).getResultCode());
        // The draw screen's result is delivered to MainActivity here, which puts the character in
        // the search box and searches for it.
        shadowOf(main).receiveResult(started, RESULT_OK, shadowOf(draw).getResultIntent());
        assertEquals("十", ((SearchView) main.findViewById(R.id.searchView)).getQuery().toString());
        assertTrue(words(main.findViewById(R.id.lstDict)).contains("十"));
    }

    @Test
    public void undoRecognisesAgainRedrawClearsCloseLeaves() throws Exception {
        MainActivity main = AppTestSupport.start(true);
        KanjiDrawActivity draw = drawTen(new Intent(main, KanjiDrawActivity.class));
        ViewGroup row = (ViewGroup) draw.findViewById(R.id.btnA).getParent();
        // Undo drops the vertical stroke and recognition runs again on the horizontal one alone,
        // so 一 must be offered and 十 must not.
        draw.findViewById(R.id.btnUndo).performClick();
        List<String> one = AppTestSupport.texts(row);
        assertTrue(one.toString(), one.contains("一") && !one.contains("十"));
        draw.findViewById(R.id.btnRedraw).performClick();
        // Redraw wipes the pad and empties the candidate row.
        assertEquals(0, AppTestSupport.texts(row).size());
        draw.findViewById(R.id.imgbtnClose).performClick();
        assertTrue(draw.isFinishing());
    }

    @Test
    public void quickSearchListsAppendsDrawnAndOpensLookup() throws Exception {
        // Called only so the data files exist for the quick search screen built next.
        AppTestSupport.start(true);
        QuickSearchActivity quick = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
        EditText text = quick.findViewById(R.id.txt_quick_search);
        ListView list = quick.findViewById(R.id.lst_quick_search);
        text.setText("da");
        assertEquals(Arrays.asList("大", "大学"), words(list));
        text.setText("大");
        quick.findViewById(R.id.img_btn_quick_search_hand).performClick();
        IntentForResult started = shadowOf(quick).getNextStartedActivityForResult();
        assertEquals(KanjiDrawActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5900, started.requestCode);
        // The drawn character comes back in the kanji extra and is appended to the text: 大 plus 学
        // gives 大学, which narrows the list to one entry.
        shadowOf(quick).receiveResult(started.intent, RESULT_OK, new Intent().putExtra("kanji", "学"));
        assertEquals("大学", text.getText().toString());
        assertEquals(Arrays.asList("大学"), words(list));
        list.performItemClick(null, 0, 0);
        Intent lookup = shadowOf(quick).getNextStartedActivity();
        assertEquals(DialogDetailsActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals("大学", lookup.getStringExtra("wordtosearch"));
        // Opening the lookup also finishes the quick search screen.
        assertTrue(quick.isFinishing());
    }

    /** Starts the draw screen, waits for its model, draws 一 then 十, checking the candidates. */
    private static KanjiDrawActivity drawTen(Intent intent) throws Exception {
        KanjiDrawActivity draw = Robolectric.buildActivity(KanjiDrawActivity.class, intent).setup().get();
        // Polls until the screen's character field turns non-zero, at most 100 tries of 50 ms
        // (about five seconds); if it never does, the loop just ends and the candidate assertions
        // below fail instead.
        for (int i = 0; i < 100 && draw.character == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        // The extra sleep and the idle of the main looper let work posted after loading run before
        // the first stroke.
        AppTestSupport.idle(100);
        View pad = draw.findViewById(R.id.freeDrawView);
        View row = (View) draw.findViewById(R.id.btnA).getParent();
        // A horizontal stroke across the middle, from 20% to 80% of the width.
        stroke(pad, 0.2f, 0.5f, 0.8f, 0.5f);
        assertTrue(AppTestSupport.texts(row).toString(), AppTestSupport.texts(row).contains("一"));
        stroke(pad, 0.5f, 0.2f, 0.5f, 0.8f);
        assertTrue(AppTestSupport.texts(row).toString(), AppTestSupport.texts(row).contains("十"));
        return draw;
    }

    /**
     * Sends 11 events 10 ms apart: DOWN at i = 0, UP at i = 10 and MOVE in between, on the
     * straight line between the two points given as fractions of the pad's size. On a pad 500 px
     * wide, going from x 0.2 to 0.8, i = 5 gives 500 × (0.2 + 0.6 × 5 / 10) = 250. The pad must
     * already be laid out, or every point is 0, 0.
     */
    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action,
                    pad.getWidth() * (x0 + (x1 - x0) * i / 10), pad.getHeight() * (y0 + (y1 - y0) * i / 10), 0));
        }
    }

    /**
     * Collects each adapter item's word; every item must be a WordEntry, or the cast fails.
     */
    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            words.add(((WordEntry) list.getAdapter().getItem(i)).getWord());
        }
        return words;
    }
}
