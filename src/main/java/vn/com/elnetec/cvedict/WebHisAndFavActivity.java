/*
 * Two-tab screen that lists web history and web bookmarks loaded from DataAccess and returns a
 * chosen URL to its caller. The tabs and the ViewPager are wired both ways, so swiping moves the
 * tab indicator and tapping a tab moves the pager. Each page fragment reports a picked URL through
 * TextListener to this activity, which sets RESULT_OK with a "url" extra and finishes. The history
 * page offers a confirmed clear-all; on the bookmark page, a long press removes one entry.
 */
package vn.com.elnetec.cvedict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class WebHisAndFavActivity extends AppCompatActivity implements TextListener{
    private HisFavPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    @Override
    public void onText(String text) {
        // The launching intent is reused as the result, so any extras it arrived with are returned
        // alongside "url".
        Intent intent = getIntent();
        intent.putExtra("url",text);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_his_and_fav);
        pagerAdapter = new HisFavPagerAdapter(getSupportFragmentManager(),this);
        viewPager = findViewById(R.id.container_his_and_fav);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs_web_fav_and_his);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // add listener
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class HisFavPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter{
        private TextListener listener;

        public HisFavPagerAdapter(FragmentManager fm,TextListener listener) {
            super(fm);
            this.listener = listener;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 become section numbers 1 (history) and 2 (bookmarks), and each
            // page gets the same listener.
            return HisFavFragment.newInstance(position+1,listener);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
    public static class HisFavFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
        /**
         * Set by newInstance, and again from the host on every attach, so restored fragments have it.
         */
        private TextListener listener;
        ListView listView;
        DataAccess dataAccess;
        ImageButton clearButton;
        List<BookmarkItem> items;

        public HisFavFragment() {
        }

        /**
         * The section number goes in the arguments so it survives fragment re-creation; the
         * listener cannot be put in a Bundle, so it is set directly.
         */
        public static HisFavFragment newInstance(int sectionNumber,TextListener listener) {
            HisFavFragment fragment = new HisFavFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            fragment.listener = listener;
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host activity must implement TextListener; any other host throws
            // ClassCastException here.
            listener = (TextListener) context;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_web_his_and_fav, container, false);
            // getArguments() must be non-null here, so the fragment is expected to come from
            // newInstance.
            int option = getArguments().getInt("section_number");
            String dbPath = getContext().getExternalFilesDir(null).toString()+"/cvedict";
            dataAccess = new DataAccess(dbPath);
            listView = rootView.findViewById(R.id.list_fav_and_his);
            clearButton = rootView.findViewById(R.id.img_delete_all_his_web);
                // Section 2 is bookmarks, where clear-all is hidden and long-press deletion is
                // enabled; any other section number shows history.
                if(option == 2){
                    clearButton.setVisibility(View.INVISIBLE);
                    // add listener

                    items = dataAccess.getWebBookmarks();
                    listView.setOnItemLongClickListener(this);
                }
                else {
                    items = dataAccess.getWebHistory();
                }
            // The clear listener is attached on both pages, and its dialog always clears and
            // reloads history.
            clearButton.setOnClickListener(this);
            listView.setAdapter(new WebItemAdapter(getContext(),items));

            listView.setOnItemClickListener(this);
            return rootView;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Bạn có chắc chắn xoá hết lịch sử truy cập Web?")
                    .setTitle("Thông báo");
            // The confirming "Có" sits on the negative button and "Không" on the neutral one; only
            // the negative button changes data.
            builder.setNegativeButton("Có", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dataAccess.clearWebHistory();
                    items = dataAccess.getWebHistory();
                    // A new adapter is set and items is replaced with the reloaded list, so later
                    // click positions match the visible rows.
                    listView.setAdapter(new WebItemAdapter(getContext(),items));
                }
            });
            builder.setNeutralButton("Không", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();


        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // items is the list the current adapter shows, so the position maps to the tapped row.
            BookmarkItem item = items.get(position);
            listener.onText(item.getUrl());
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            CharSequence[] actions = {"Xóa"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Hành động:");
            // Captured before the dialog opens, so deletion targets the pressed row even if items
            // is replaced while the dialog is showing.
            final BookmarkItem bookmark  = items.get(position);
            builder.setItems(actions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    dataAccess.removeWebBookmarkById(bookmark.getId());
                    // The list reloads only when OK is pressed on this notice; until then the
                    // removed bookmark still shows.
                    new AlertDialog.Builder(getContext()).setTitle("Thông báo")
                            .setMessage("Đã bỏ "+bookmark.getTitle()+" ra khỏi danh sách đánh dấu")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    items = dataAccess.getWebBookmarks();
                                    listView.setAdapter(new WebItemAdapter(getContext(),items));
                                }
                            }).show();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Returning true consumes the long press, so onItemClick does not also fire.
            return true;
        }
    }
}
