/*
 * Runs dictionary searches as the user types or submits in a SearchView and shows the matches
 * through SearchResultAdapter. A tapped result is recorded in history and opened in
 * DetailsActivity. A button starts KanjiDrawActivity, and the character it returns is appended to
 * the current query and resubmitted. kanjiInput holds the last searched text and links these
 * paths: the text listener updates it, submit skips a search it already ran, and the drawing
 * result builds on it. The view, DataAccess and ad request are set up once and reused; onResume
 * needs a MainActivity host.
 */
package vn.com.elnetec.cvedict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class SearchFragment extends Fragment
  implements AdapterView.OnItemClickListener, View.OnClickListener {

  private SearchHost host;
  /**
   * Package-private, unlike the other fields, so any class in the same package can reach it.
   */
  DataAccess dataAccess;
  private SearchView searchView;
  private ListView resultList;
  private ImageButton kanjiButton;
  private View rootView;
  /**
   * The last result list handed to the adapter. onItemClick indexes it by position, so it must
   * stay paired with the adapter. It is null until the first search.
   */
  private List<WordEntry> results;
  private AdView adView;
  /**
   * Text of the last search. It starts empty, so the first drawn character becomes the whole
   * query.
   */
  private String kanjiInput = "";

  public SearchFragment() {
    // Required empty public constructor
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof SearchHost) {
      host = (SearchHost) context;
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
      // Runs only on the first call. Later calls return the cached rootView with its results and
      // listeners.
      rootView =
        inflater.inflate(R.layout.fragment_search, container, false);
      resultList = rootView.findViewById(R.id.lstDict);
      searchView = rootView.findViewById(R.id.searchView);
      String dataPath =
        getContext().getExternalFilesDir(null).toString() + "/cvedict";
      dataAccess = new DataAccess(dataPath);
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override public boolean onQueryTextSubmit(String query) {
          // onQueryTextChange has already searched text that was typed, so pressing submit
          // afterwards does not query again.
          if (!kanjiInput.equals(query)) {
            results = dataAccess.searchPages(query);
            resultList.setAdapter(
              new SearchResultAdapter(results, query, getContext()));
            kanjiInput = query;
          }
          return true;
        }

        @Override public boolean onQueryTextChange(String newText) {
          // Every text change, including clearing the field to an empty string, runs a full search
          // and replaces the adapter.
          results = dataAccess.searchPages(newText);
          resultList.setAdapter(
            new SearchResultAdapter(results, newText, getContext()));
          kanjiInput = newText;
          return true;
        }
      } );
      resultList.setOnItemClickListener(this);
      kanjiButton = rootView.findViewById(R.id.btn_kanji_draw);
      kanjiButton.setOnClickListener(this);

      adView = rootView.findViewById(R.id.adView_search);
      AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
      adRequestBuilder.addTestDevice("E612BCCCB185849F107826470B627AF0");
      adRequestBuilder.addTestDevice("78EB45A4D8047A53D92D37054BF72CCC");
      AdRequest adRequest = adRequestBuilder.build();
      adView.loadAd(adRequest);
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
    mActivity.setActivityTitle("Tra cứu");
  }

  public interface SearchHost {

  }

  @Override public void onItemClick(AdapterView<?> parent, View view,
    int position, long id) {
    WordEntry entry = results.get(position);
    Intent myIntent = new Intent(getContext(), DetailsActivity.class);
    myIntent.putExtra("rowid", entry.getRowId());
    myIntent.putExtra("w", entry.getWord());
    myIntent.putExtra("c", entry.getMeaning());
    // Add to history
    dataAccess.addHistory(entry.getRowId());
    startActivity(myIntent);
  }

  @Override public void onClick(View v) {
    if (v.getId()==R.id.btn_kanji_draw) {
      Intent kanjiIntent = new Intent(getContext(),
        KanjiDrawActivity.class);
      // The request code 5100 is matched in onActivityResult to recognise the drawing result.
      startActivityForResult(kanjiIntent, 5100);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode,
    Intent data) {
    if (requestCode==5100 && resultCode==Activity.RESULT_OK) {
      // A missing kanji extra yields an empty string, so the query is resubmitted unchanged.
      String drawnKanji = data.getExtras().getString("kanji", "");
      Log.v("KanJI", drawnKanji);
      // Worked case: with kanjiInput 日 and drawn 本, the query becomes 日本. setQuery changes the
      // text, which fires onQueryTextChange to search 日本 and store it. The submit that follows
      // finds the same text and skips.
      kanjiInput = kanjiInput + drawnKanji;
      searchView.setQuery(kanjiInput, true);
    }
  }
}
