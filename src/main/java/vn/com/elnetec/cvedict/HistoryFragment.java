/*
 * Shows the lookup history as a list, opens a tapped entry in DetailsActivity and lets a button
 * clear the whole history after a confirmation. onCreateView builds everything once: it opens
 * DataAccess on the cvedict folder of the app's external files directory, loads getHistoryPages
 * into a SearchResultAdapter, wires the clear button and item clicks, and starts a banner ad
 * request. The history field and the adapter are replaced together after a clear and on re-attach.
 * onResume requires a MainActivity host to set the title.
 */
package vn.com.elnetec.cvedict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class HistoryFragment extends Fragment
  implements View.OnClickListener, AdapterView.OnItemClickListener {

  private HistoryHost host;
  private View rootView;
  /**
   * Set at the end of the first onCreateView. onAttach refreshes the list only when this is true,
   * because historyList exists only after that point.
   */
  private boolean loaded = false;
  private ListView historyList;
  private ImageButton clearButton;
  /**
   * The list last handed to the adapter, replaced together with it on every refresh.
   */
  private List<WordEntry> history;
  private DataAccess dataAccess;

  private AdView adView;

  private void hideKeyboard(){
    InputMethodManager imm = (InputMethodManager)getActivity()
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = getActivity().getCurrentFocus();
    if (view == null) view = new View(getActivity());
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public HistoryFragment() {
    // Required empty public constructor
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Contexts that are not a HistoryHost hide the keyboard and, once the view exists, reload
    // history. If dataAccess is still null, it is created here on a jvedict folder under the
    // shared external storage root.
    if (context instanceof HistoryHost) {
      host = (HistoryHost) context;
    } else {
      hideKeyboard();
      if (loaded) {
        if (dataAccess==null) {
          String dataPath = Environment.getExternalStorageDirectory()
            + "/jvedict";
          dataAccess = new DataAccess(dataPath);
        }
        history = dataAccess.getHistoryPages();
        historyList
          .setAdapter(new SearchResultAdapter(history, "", getContext()));
      }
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
      // Runs only on the first call. Later calls return the cached rootView so the list, listeners
      // and ad are not rebuilt.
      rootView = inflater
        .inflate(R.layout.fragment_his, container, false);

      String dataPath =
        getContext().getExternalFilesDir(null).toString() + "/cvedict";
      dataAccess = new DataAccess(dataPath);
      history = dataAccess.getHistoryPages();
      historyList = rootView.findViewById(R.id.listview_his);
      historyList
        .setAdapter(new SearchResultAdapter(history, "", getContext()));

      clearButton = rootView.findViewById(R.id.img_clear_his);
      clearButton.setOnClickListener(this);

      historyList.setOnItemClickListener(this);

      adView = rootView.findViewById(R.id.adView_his);
      AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
      adRequestBuilder.addTestDevice("E612BCCCB185849F107826470B627AF0");
      adRequestBuilder.addTestDevice("78EB45A4D8047A53D92D37054BF72CCC");
      AdRequest adRequest = adRequestBuilder.build();
      adView.loadAd(adRequest);

      loaded = true;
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
    MainActivity mActivity = (MainActivity) getActivity();
    mActivity.setActivityTitle("Lịch sử tra cứu");
  }

  public interface HistoryHost {

  }

  @Override public void onClick(View v) {
    // Only the clear button is registered with this listener, but its id is still checked before
    // acting.
    if (v.getId()==R.id.img_clear_his) {
      confirmClear();
    }
  }

  /**
   * Asks before wiping all history. The confirming label sits on the negative button, which clears
   * the ids, rereads history and sets a fresh adapter. The neutral button has an empty handler and
   * only dismisses.
   */
  private void confirmClear() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    builder.setMessage("Bạn có chắc chắn xoá hết lịch sử tra cứu?")
      .setTitle("Thông báo");

    builder.setNegativeButton("Có", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dataAccess.clearHistoryIds();
        history = dataAccess.getHistoryPages();
        historyList
          .setAdapter(new SearchResultAdapter(history, "", getContext()));
      }
    });
    builder.setNeutralButton("Không", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  @Override public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
    // Takes the entry from the adapter rather than from the history field and casts it to
    // WordEntry. Word, meaning and row id are sent as the w, c and rowid extras. Opening an entry
    // from here adds no new history record.
    WordEntry entry = (WordEntry) historyList.getAdapter().getItem(position);
    Intent myIntent = new Intent(getActivity(), DetailsActivity.class);
    myIntent.putExtra("w", entry.getWord());
    myIntent.putExtra("c", entry.getMeaning());
    myIntent.putExtra("rowid", entry.getRowId());
    startActivity(myIntent);
  }
}
