/*
 * A WebView whose text-selection menu lists the caller's action titles in place of its own. Each
 * page load needs attachSelectionActions, which makes the page keep its last non-empty selection.
 * Every action mode started on the view is wrapped by SelectionCallback, which swaps in the menu
 * and keeps a handle for dismissSelectionActions. A tap on an action reads the kept text back from
 * the page without waiting, then hands the title and the text to the listener on the main thread.
 */
package vn.com.elnetec.cvedict;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * WebView whose text-selection menu shows the given actions in place of the built-in ones. A
 * picked action is passed, with the selected text, to the ActionSelectListener.
 */
public class CVEDictWebview extends WebView {

  /**
   * Keeps the last non-empty selection of the page in a window variable, since a tap on the menu
   * can clear the selection before it is read. Added once per page.
   */
  private static final String ATTACH_SCRIPT =
    "(function(){if(window.selectionActionsText!==undefined)return;"
    + "window.selectionActionsText='';"
    + "document.addEventListener('selectionchange',function(){"
    + "var s=window.getSelection().toString();if(s)window.selectionActionsText=s;});})();";
  /**
   * The result comes back as JSON text, for example "\"东西\"" once something has been selected, or
   * "null" before the attach script has run.
   */
  private static final String READ_SCRIPT = "window.selectionActionsText";

  /**
   * Must be set before a selection menu opens, because fillMenu iterates it. Each title's index in
   * the list becomes its menu item id and its order.
   */
  private List<String> actionList;
  /**
   * Must be set before the user picks an action, because onActionPicked calls it without checking.
   */
  private ActionSelectListener actionSelectListener;
  /**
   * The menu that is open now; it is null before any menu and after onDestroyActionMode.
   */
  private ActionMode actionMode;

  public CVEDictWebview(Context context) {
    super(context);
  }

  public CVEDictWebview(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setActionList(List<String> actionList) {
    this.actionList = actionList;
  }

  public void setActionSelectListener(ActionSelectListener actionSelectListener) {
    this.actionSelectListener = actionSelectListener;
  }

  /**
   * Makes the page record its selection for the actions. Called again after each page load.
   */
  public void attachSelectionActions() {
    evaluateJavascript(ATTACH_SCRIPT, null);
  }

  /**
   * Closes the selection menu if it is open.
   */
  public void dismissSelectionActions() {
    if (actionMode != null) {
      actionMode.finish();
    }
  }

  @Override
  public ActionMode startActionMode(ActionMode.Callback callback, int type) {
    // Every mode the WebView starts goes through here, so the wrapper is always in place and the
    // handle is kept.
    actionMode = super.startActionMode(new SelectionCallback(callback), type);
    return actionMode;
  }

  /**
   * Asks the page for the recorded selection and passes it with the action title to the listener.
   */
  private void onActionPicked(final String title) {
    // evaluateJavascript runs asynchronously. The listener is therefore called later, after
    // mode.finish() has already closed the menu.
    evaluateJavascript(READ_SCRIPT, new ValueCallback<String>() {
      @Override public void onReceiveValue(String value) {
        // The value is JSON: a quoted string, or null when nothing was recorded.
        String text = "";
        if (value != null && !value.equals("null")) {
          try {
            // Wrapping the value in brackets lets JSONArray parse a bare JSON string and undo its
            // escapes. For example, "\"a\\nb\"" becomes [ "a\nb" ], so element 0 is a, a newline,
            // then b.
            text = new JSONArray("[" + value + "]").getString(0);
          } catch (JSONException e) {
            // Not a JSON string: the text stays empty.
          }
        }
        // The listener is called even when nothing was recorded, with an empty text.
        actionSelectListener.onActionSelected(title, text);
      }
    });
  }

  /**
   * Wraps the WebView's own callback: its menu is replaced by the action titles and clicks on them
   * are handled here. The rest is passed on, so the WebView still tracks and clears its selection.
   */
  private class SelectionCallback extends ActionMode.Callback2 {

    private final ActionMode.Callback wrapped;

    SelectionCallback(ActionMode.Callback wrapped) {
      this.wrapped = wrapped;
    }

    private void fillMenu(Menu menu) {
      // Removes the WebView's own items before the action titles are added.
      menu.clear();
      for (int i = 0; i < actionList.size(); i++) {
        menu.add(Menu.NONE, i, i, actionList.get(i));
      }
    }

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // The wrapped callback runs first so the WebView sets up its selection state. Only after
      // that is its menu replaced.
      boolean created = wrapped.onCreateActionMode(mode, menu);
      fillMenu(menu);
      return created;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // The menu is filled again on every prepare, because the WebView's callback may add its
      // items back.
      wrapped.onPrepareActionMode(mode, menu);
      fillMenu(menu);
      return true;
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      onActionPicked(item.getTitle().toString());
      // Finishing the mode leads to onDestroyActionMode, which passes the end on to the WebView
      // and clears the handle.
      mode.finish();
      return true;
    }

    @Override public void onDestroyActionMode(ActionMode mode) {
      wrapped.onDestroyActionMode(mode);
      // Cleared so that dismissSelectionActions does not finish a mode that has already ended.
      actionMode = null;
    }

    @Override public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
      // Keeps the floating menu next to the selection.
      if (wrapped instanceof ActionMode.Callback2) {
        ((ActionMode.Callback2) wrapped).onGetContentRect(mode, view, outRect);
      } else {
        // The default implementation reports the whole view as the content area.
        super.onGetContentRect(mode, view, outRect);
      }
    }
  }

}
