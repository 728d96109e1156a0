/*
 * Exercises MainActivity's browser tab and the web history and bookmark screen. openWeb fills the
 * shared fields and must run first in every test. go types an address and then calls the client's
 * page start and finish itself, because the shadow WebView loads nothing; the history and
 * bookmark-icon checks depend on those calls. dialog, notice and icon read the newest alert and
 * the bookmark button's drawable, and pick drives the text-selection menu. A DataAccess on the
 * same folder checks what the screens saved.
 */
package vn.com.elnetec.cvedict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.elnetec.cvedict.AppTestSupport.idle;
import static vn.com.elnetec.cvedict.AppTestSupport.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 10 and 11: the web browser, and web history and bookmarks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebTest {
    static final String EX = "http://example.com";
    static final String ZH = "http://zh.wikipedia.org";
    private MainActivity main;
    private View root;
    private ImageButton fav;
    private CVEDictWebview wv;
    private ShadowWebView web;
    private DataAccess data;

    private void openWeb() throws Exception {
        main = AppTestSupport.start(true);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_web);
        idle(100);
        root = main.findViewById(R.id.frContent);
        wv = root.findViewById(R.id.webview_br);
        web = shadowOf(wv);
        fav = root.findViewById(R.id.img_btn_fav_web);
        data = new DataAccess(AppTestSupport.dataDir(main).toString());
        assertEquals("http://baidu.com", web.getLastLoadedUrl());
    }

    /** Opens text by Enter or the go button; the renderer loads the page. */
    private void go(String text, boolean enter) {
        EditText field = root.findViewById(R.id.edt_url);
        field.setText(text);
        if (enter) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        } else {
            root.findViewById(R.id.img_btn_go_url).performClick();
        }
        String url = web.getLastLoadedUrl();
        web.getWebViewClient().onPageStarted(wv, url, null);
        web.getWebViewClient().onPageFinished(wv, url);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String notice() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * The resource id that the button's current drawable was created from, which tells the on and
     * off icons apart.
     */
    private int icon() {
        return shadowOf(fav.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addressOpensHistoryRecordsAndBookmarkToggles() throws Exception {
        openWeb();
        go("zh.wikipedia.org", true);
        // Reports a load error with a null error and a request whose every method answers false,
        // so isForMainFrame() is false; the history count of 2 below shows the page was still
        // recorded.
        web.getWebViewClient().onReceivedError(wv, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> false), null);
        go("example.com", false);
        // History comes back newest first: example.com at 0 and zh.wikipedia.org at 1, with
        // example.com's title reading as its URL.
        var his = data.getWebHistory();
        assertEquals(2, his.size());
        assertEquals(ZH, his.get(1).getUrl());
        assertEquals(EX, his.get(0).getTitle());
        // Once a page has finished, the bookmark button is enabled and shows the off icon.
        assertTrue(fav.isEnabled());
        assertEquals(R.drawable.img_fav_off, icon());
        fav.performClick();
        assertEquals("Đã thêm vào đánh dấu", notice());
        assertTrue(data.hasBookmarkUrl(EX));
        assertEquals(R.drawable.img_fav_on, icon());
        go("example.com", true);
        assertEquals(R.drawable.img_fav_on, icon());
        fav.performClick();
        assertEquals("Đã xoá ra khỏi đánh dấu", notice());
        assertFalse(data.hasBookmarkUrl(EX));
        assertEquals(R.drawable.img_fav_off, icon());
        EditText field = root.findViewById(R.id.edt_url);
        field.setText("example.comm");
        field.setSelection(field.length());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(EX.substring(7), field.getText().toString());
        root.findViewById(R.id.img_btn_quicksearch).performClick();
        assertEquals(QuickSearchActivity.class, shadowOf(shadowOf(main).getNextStartedActivity()).getIntentClass());
    }

    /** Picks selection action i; the page returns the selection. */
    private void pick(int i, String title, String json) {
        // The callback adds no items, so the ones checked below come from the WebView: Tra cứu at
        // 0 and Nghe at 1.
        ActionMode m = wv.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode a, Menu b) { return true; }
            public boolean onPrepareActionMode(ActionMode a, Menu b) { return false; }
            public boolean onActionItemClicked(ActionMode a, MenuItem b) { return false; }
            public void onDestroyActionMode(ActionMode a) { }
        }, ActionMode.TYPE_FLOATING);
        assertEquals(title, m.getMenu().getItem(i).getTitle());
        m.getMenu().performIdentifierAction(m.getMenu().getItem(i).getItemId(), 0);
        // The shadow keeps the last evaluateJavascript callback, and the JSON string is handed to
        // it with its quotes.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(json);
    }

    @Test
    public void selectionLooksUpAndSpeaks() throws Exception {
        openWeb();
        go("example.com", false);
        pick(0, "Tra cứu", "\"你好\"");
        var lookup = shadowOf(main).getNextStartedActivity();
        assertEquals(DialogDetailsActivity.class, shadowOf(lookup).getIntentClass());
        assertEquals("你好", lookup.getStringExtra("wordtosearch"));
        pick(1, "Nghe", "\"你好\"");
        // Chinese text is spoken through TextToSpeech.
        assertEquals("你好", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        pick(1, "Nghe", "\"hello\"");
        // Latin text is refused with a notice instead of speech.
        assertEquals("Không phải tiếng Trung nên không thể nghe", notice());
    }

    @Test
    public void historyAndBookmarksRemoveClearAndReturn() throws Exception {
        openWeb();
        // Bookmarks example.com, then zh.wikipedia.org, then visits the latter once more, giving
        // three history visits and two bookmarks.
        go("example.com", false);
        fav.performClick();
        go("zh.wikipedia.org", false);
        fav.performClick();
        go("zh.wikipedia.org", true);
        root.findViewById(R.id.img_btn_menu_action).performClick();
        var started = shadowOf(main).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so any higher bits in the code the activity sees do
        // not matter.
        assertEquals(9898, started.requestCode & 0xffff);
        var screen = Robolectric.buildActivity(WebHisAndFavActivity.class, started.intent).setup();
        var picker = screen.get();
        var pages = picker.getSupportFragmentManager().getFragments();
        ListView his = pages.get(0).getView().findViewById(R.id.list_fav_and_his);
        ListView marks = pages.get(1).getView().findViewById(R.id.list_fav_and_his);
        // Three visits, newest first, with each row's two texts being the same URL, as the four
        // texts of the two bookmarks below also show.
        assertEquals(List.of(ZH, ZH, ZH, ZH, EX, EX), texts(his));
        TabLayout tabs = picker.findViewById(R.id.tabs_web_fav_and_his);
        tabs.getTabAt(1).select();
        idle(100);
        assertEquals(List.of(ZH, ZH, EX, EX), texts(marks));

        // Holding the touch down for 1500 ms, longer than the long-press timeout, before lifting
        // it opens the item dialog.
        marks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
        idle(1500);
        marks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 9, 0));
        assertEquals("Xóa", shadowOf(dialog()).getItems()[0]);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("Đã bỏ " + ZH + " ra khỏi danh sách đánh dấu", notice());
        // Dismissing the notice and then idling leaves only example.com's bookmark.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(List.of(EX, EX), texts(marks));
        assertFalse(data.hasBookmarkUrl(ZH));

        tabs.getTabAt(0).select();
        pages.get(0).getView().findViewById(R.id.img_delete_all_his_web).performClick();
        assertEquals("Bạn có chắc chắn xoá hết lịch sử truy cập Web?", notice());
        // As in the other confirm dialogs, the negative button carries out the clear.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(data.getWebHistory().isEmpty());
        assertEquals(0, his.getAdapter().getCount());

        screen.recreate(); // the screen turns and its pages come back
        picker = screen.get();
        // Recreation builds new fragments and views, so the list is fetched again.
        marks = picker.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_fav_and_his);
        // Tapping the first bookmark, example.com, returns its URL and finishes the screen.
        shadowOf(marks).performItemClick(0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        var result = shadowOf(picker).getResultIntent();
        assertEquals(EX, result.getStringExtra("url"));
        // MainActivity receives the URL and loads it in the browser.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(EX, web.getLastLoadedUrl());
    }
}
