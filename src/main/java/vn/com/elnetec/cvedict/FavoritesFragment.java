/*
 * Shows the stored bookmarked dictionary entries in a list and lets a long press remove one.
 * onCreateView builds the view once: it opens DataAccess on the app's external files directory,
 * loads the bookmarks into a SearchResultAdapter and starts a banner ad request, and later calls
 * reuse the cached rootView. After a removal the favorites list and the adapter are rebuilt
 * together, so item positions keep matching the list that the long-press handler reads. onResume
 * needs the host activity to be a MainActivity so it can set the title.
 */
package vn.com.elnetec.cvedict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class FavoritesFragment extends Fragment implements AdapterView.OnItemLongClickListener {

  private FavoritesHost host;
  private View rootView;
  /**
   * Set once the view is built. onAttach reloads the list only when this is true, because favList
   * and dataAccess exist only after onCreateView.
   */
  private boolean loaded = false;
  private ListView favList;
  /**
   * Must be the same list given to the current adapter, because onItemLongClick looks entries up
   * in it by list position.
   */
  private List<WordEntry> favorites;
  private DataAccess dataAccess;

  private AdView adView;

  /**
   * Hides the soft keyboard using the focused view's window token. When nothing has focus, a new
   * unattached View is used in its place.
   */
  private void hideKeyboard(){
    InputMethodManager imm = (InputMethodManager)getActivity()
       .getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = getActivity().getCurrentFocus();
    if (view == null) view = new View(getActivity());
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public FavoritesFragment() {
    // Required empty public constructor
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host implementing FavoritesHost is only stored. Any other context hides the keyboard
    // instead and, once the view has been built, rereads the bookmarks so a re-attached fragment
    // shows current data.
    if (context instanceof FavoritesHost) {
      host = (FavoritesHost) context;
    } else {
      hideKeyboard();
      if (loaded) {
        favorites = dataAccess.getBookmarkedPages();
        favList
          .setAdapter(new SearchResultAdapter(favorites, "", getContext()));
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
      // The view is inflated and wired only on the first call; later onCreateView calls return the
      // cached rootView with its list and ad intact.
      rootView = inflater
        .inflate(R.layout.fragment_fav, container, false);

      favList = rootView.findViewById(R.id.listview_fav);

      // Bookmarks are read through DataAccess from a cvedict folder inside the app-specific
      // external files directory.
      String dataPath =
        getContext().getExternalFilesDir(null).toString() + "/cvedict";
      dataAccess = new DataAccess(dataPath);
      favorites = dataAccess.getBookmarkedPages();
      favList.setAdapter(new SearchResultAdapter(favorites, "", getContext()));
      favList.setOnItemLongClickListener(this);

      adView = rootView.findViewById(R.id.adViewContainer_fav);
      // Builds an ad request that registers two test devices and loads it into the banner.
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
    // The cast fails if the fragment is hosted by anything other than MainActivity.
    MainActivity mActivity = (MainActivity) getActivity();
    mActivity.setActivityTitle("Danh sách đánh dấu");
  }

  public interface FavoritesHost {

  }

  @Override public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
    // The dialog has a single action, so the click handler ignores which and always removes the
    // bookmark.
    CharSequence[] values = {"Bỏ đánh dấu"};
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    // Captured before the dialog opens, so the handler removes the entry that was long-pressed,
    // keyed by its row id.
    final WordEntry entry = favorites.get(position);

    builder.setTitle("Hành động:");
    builder.setItems(values, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, final int which) {
        dataAccess.removeBookmarkByTuId(entry.getRowId());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Thông báo").setMessage("Đã bỏ " + entry.getWord()
          + " ra khỏi danh sách đánh dấu")
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The list is reread and a new adapter set only when OK is pressed on the notice;
              // until then the removed entry stays visible.
              favorites = dataAccess.getBookmarkedPages();
              favList
                .setAdapter(new SearchResultAdapter(favorites, "", getContext()));
            }
          }).show();

      }
    });
    builder.create().show();
    // Returning true consumes the long press so no regular item click follows it.
    return true;
  }
}
