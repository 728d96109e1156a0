/*
 * Hosts an in-app browser with an address field, a bookmark toggle, a history and bookmark menu
 * and a quick-search button. It adds two actions on selected page text: looking the text up in
 * DialogDetailsActivity or speaking it with TextToSpeech. onCreateView builds all of this once. It
 * opens DataAccess, configures the CVEDictWebview and installs a WebViewClient that keeps
 * currentUrl and the address field in step and records history and bookmark state when a page
 * finishes without error; then it loads the start page. The favourites button is disabled while a
 * page loads and re-enabled only after an error-free finish. onResume hides the support action
 * bar, onStop shows it again, and onPause dismisses the selection actions.
 */
package vn.com.elnetec.cvedict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebFragment extends Fragment implements View.OnClickListener {

  private WebHost host;
  private View rootView;
  private CVEDictWebview webView;
  private EditText urlInput;
  private ImageButton quickSearchButton;
  private ImageButton goButton;
  private ImageButton menuButton;
  private ImageButton favButton;
  private TextToSpeech tts;
  /**
   * The start page loaded when the view is first created. The WebViewClient then overwrites it
   * with each page's URL.
   */
  private String currentUrl = "http://baidu.com";
  private DataAccess dataAccess;

  /**
   * Returns true when the pattern matches anywhere in text. The pattern is a run of characters
   * from the ideograph range and the other character classes listed. The loop keeps finding
   * matches, but only whether one exists affects the result. The pattern is recompiled on every
   * call.
   */
  private boolean containsChinese(String text) {
    String pattern =
      "(([\u4e00-\u9faf])|([\u3041-\u3093\u30A1-\u30F3])|([\uFF10-\uFF19])|[\u30FC])+";
    Pattern r = Pattern.compile(pattern);

    Matcher m = r.matcher(text);
    boolean found = false;
    while (m.find()) {
      found = true;
    }
    return found;
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getActivity()
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = getActivity().getCurrentFocus();
    if (view==null) {
      view = new View(getActivity());
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Only text that passes containsChinese is spoken, and QUEUE_FLUSH drops anything still queued.
   * Any other text gets a notice dialog instead.
   */
  private void speakText(String text) {
    if (containsChinese(text))
      tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    else
      showMessage("Thông báo", "Không phải tiếng Trung nên không thể nghe");

  }

  /**
   * Passes the selected text to DialogDetailsActivity under the wordtosearch extra.
   */
  private void openDetails(String text) {
    Intent myIntent = new Intent(getContext(), DialogDetailsActivity.class);
    myIntent.putExtra("wordtosearch",text);
    startActivity(myIntent);
  }

  /**
   * A plain notice dialog whose single button has an empty handler and only closes it.
   */
  private void showMessage(String title, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(title).setMessage(message);
    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {

      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  public WebFragment() {
    // Required empty public constructor
  }

  /**
   * Paired with onResume, which hides the action bar; this restores the bar once the fragment
   * stops.
   */
  @Override public void onStop() {
    super.onStop();
    AppCompatActivity mActivity = ((AppCompatActivity) getActivity());
    mActivity.getSupportActionBar().show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 9898 is the request code used when opening WebHisAndFavActivity. Its result carries the
    // chosen address in the url extra, which is loaded straight into the web view.
    if (requestCode == 9898 && resultCode == Activity.RESULT_OK) {
      webView.loadUrl(data.getStringExtra("url"));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Contexts that are not a WebHost only trigger hideKeyboard here.
    if (context instanceof WebHost) {
      host = (WebHost) context;
    } else {
      hideKeyboard();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      getArguments().getString("param1");
      getArguments().getString("param2");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    if (rootView==null) {
      // Everything in this block runs once per fragment instance. Later calls return the cached
      // rootView, so the loaded page and the TTS engine are kept.
      rootView = inflater
        .inflate(R.layout.fragment_web, container, false);
      urlInput = rootView.findViewById(R.id.edt_url);
      String dataPath =
        getContext().getExternalFilesDir(null).toString() + "/cvedict";
      dataAccess = new DataAccess(dataPath);
      // Enter on key down triggers the go button, so typing an address and pressing Enter
      // navigates; Enter is kept from the field, every other key reaches it.
      urlInput.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          if (event.getAction()==KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
              goButton.performClick();
              return true;
            default:
              break;
            }
          }
          return keyCode == KeyEvent.KEYCODE_ENTER;
        }
      });

      quickSearchButton = rootView
        .findViewById(R.id.img_btn_quicksearch);
      quickSearchButton.setOnClickListener(this);

      goButton = rootView.findViewById(R.id.img_btn_go_url);
      goButton.setOnClickListener(this);

      webView = rootView.findViewById(R.id.webview_br);
      // JavaScript, file access and DOM storage are enabled before any page is loaded.
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setAllowFileAccess(true);
      webView.getSettings().setDomStorageEnabled(true);

      menuButton = rootView
        .findViewById(R.id.img_btn_menu_action);
      menuButton.setOnClickListener(this);

      favButton = rootView
        .findViewById(R.id.img_btn_fav_web);
      favButton.setOnClickListener(this);

      // These two labels are the exact strings compared in the ActionSelectListener below, so
      // changing one means changing both.
      List<String> actions = new ArrayList<String>();
      actions.add("Tra cứu");
      actions.add("Nghe");
      webView.setActionList(actions);
      webView.attachSelectionActions();
      webView.setWebViewClient(new WebViewClient() {

        // Set by onReceivedError and cleared when the next page starts. After an error,
        // onPageFinished skips history, bookmark icon and button enabling for that page.
        private boolean pageError = false;

        @Override public void onPageStarted(WebView view, String url,
                                            Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          pageError = false;
          currentUrl = url;
          urlInput.setText(url);
          favButton.setEnabled(false);
        }

        // Every followed link is loaded in this same web view, and returning true keeps the system
        // from handling it. The bookmark button stays disabled until onPageFinished.
        @Override public boolean shouldOverrideUrlLoading(WebView view,
                                                          String url) {
          currentUrl = url;
          view.loadUrl(url);
          favButton.setEnabled(false);
          return true;
        }

        // The address field always shows the finished URL. For an error-free page, selection
        // actions are reattached and a page with a non-empty title is added to web history. The
        // bookmark icon is then set from the stored state before the button is re-enabled.
        @Override public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          currentUrl = url;
          urlInput.setText(currentUrl);
          if (!pageError) {
            CVEDictWebview dictWebview = (CVEDictWebview) view;
            dictWebview.attachSelectionActions();
            String title = dictWebview.getTitle();
            if (title.length() != 0) {
              dataAccess.addWebHistory(url, title);
            }
            if (dataAccess.hasBookmarkUrl(url)) {
              favButton.setImageResource(R.drawable.img_fav_on);
            } else {
              favButton.setImageResource(R.drawable.img_fav_off);
            }
            favButton.setEnabled(true);
          }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
          super.onReceivedError(view, request, error);
          // Blocks the history and bookmark updates in the onPageFinished that follows for this
          // load.
          pageError = true;
          favButton.setEnabled(false);
        }

      });
      // Turn on TTS
      tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
        // Initialisation is asynchronous. The Chinese locale is set only when the engine reports
        // anything other than ERROR, using the engine package passed as the last constructor
        // argument.
        @Override public void onInit(int status) {
          if (status!=TextToSpeech.ERROR) {
            tts.setLanguage(new Locale("zh", "CN"));
          }
        }
      }, "com.google.android.tts");

      webView.setSelected(true);

      // Loaded after the client and settings are in place, so the first page already goes through
      // the callbacks above.
      webView.loadUrl(currentUrl);

      // Routes a chosen selection action to its handler by label. A label that matches neither
      // string does nothing.
      webView.setActionSelectListener(new ActionSelectListener() {
        @Override public void onActionSelected(String selection, String text) {

          if (selection.equals("Tra cứu")) {
            openDetails(text);
          }

          if (selection.equals("Nghe")) {
            speakText(text);
          }
        }
      });
    }
    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();
    AppCompatActivity mActivity = ((AppCompatActivity) getActivity());
    // Hides the action bar while the browser is shown. This requires an AppCompatActivity host
    // that has a support action bar.
    mActivity.getSupportActionBar().hide();
  }

  @Override
  public void onPause() {
    super.onPause();
    // webView is null if the view was never created, hence the check.
    if (webView!=null) {
      webView.dismissSelectionActions();
    }
  }

  public interface WebHost {

  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.img_btn_go_url) {
      String page = urlInput.getText().toString();
      if(page.startsWith("http://") || page.startsWith("https://")){
        webView.loadUrl(page);
      } else {
        page = "http://"+page;
        webView.loadUrl(page);
      }
    }
    if (v.getId()==R.id.img_btn_quicksearch) {
      Intent myIntent = new Intent(getContext(), QuickSearchActivity.class);
      startActivity(myIntent);
    }
    // The result is handled in onActivityResult under the same 9898 code.
    if(v.getId()==R.id.img_btn_menu_action){
      Intent myIntent = new Intent(getActivity(),
        WebHisAndFavActivity.class);
      startActivityForResult(myIntent, 9898);
    }
    if(v.getId()==R.id.img_btn_fav_web){
      String message = "";
      // Toggles the bookmark for the address shown in the field. onPageStarted and onPageFinished
      // keep that address equal to the loaded URL unless the user has typed over it. The icon and
      // a notice report the new state.
      if(dataAccess.hasBookmarkUrl(urlInput.getText().toString())){
        dataAccess.removeWebBookmarkByUrl(urlInput.getText().toString());
        favButton.setImageResource(R.drawable.img_fav_off);
        message = "Đã xoá ra khỏi đánh dấu";
      } else {
        String url = urlInput.getText().toString();
        String title = webView.getTitle();
        // Argument order is the title first, then the url.
        dataAccess.addWebBookmark(title,url);
        favButton.setImageResource(R.drawable.img_fav_on);
        message = "Đã thêm vào đánh dấu";
      }
      showMessage("Thông báo",message);
    }
  }

}
