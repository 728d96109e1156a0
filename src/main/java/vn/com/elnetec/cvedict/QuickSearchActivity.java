/*
 * Quick-lookup screen: each edit to the search box runs a dictionary query and lists the matches,
 * handwriting input can append characters to the box, and picking a match opens its details and
 * closes this screen. The results field is shared by the text watcher and the click handler, so
 * row positions always refer to the latest query.
 */
package vn.com.elnetec.cvedict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;

public class QuickSearchActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private EditText searchInput;
    private ListView resultList;
    private DataAccess dataAccess;
    private List<WordEntry> results;
    private ImageButton handwritingButton;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5900 is the request code used to launch KanjiDrawActivity in onClick; appending the
        // returned text fires the text watcher, so a new search runs straight away.
        if(requestCode == 5900 && resultCode == RESULT_OK){
            String text = data.getExtras().getString("kanji","");
            Log.v("KanJI",text);
            searchInput.setText(searchInput.getText().toString() + text);

        }
    }

    @Override
    public void onClick(View v) {
        // handwriting
        startActivityForResult(new Intent(this,KanjiDrawActivity.class),5900);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_search);
        setTitle("Tra từ nhanh");
        searchInput = findViewById(R.id.txt_quick_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every change, including the empty string after clearing; dataAccess
                // is assigned later in onCreate, before any user edit can reach here.
                results = dataAccess.searchPages(s.toString());
                resultList.setAdapter(new SearchResultAdapter(results,s.toString(),getApplicationContext()));
            }
        });
        resultList = findViewById(R.id.lst_quick_search);
        resultList.setOnItemClickListener(this);
        // This is the same data directory MainActivity copies the dictionary files into.
        String dbPath = this.getExternalFilesDir(null).toString()+"/cvedict";
        dataAccess = new DataAccess(dbPath);
        handwritingButton = findViewById(R.id.img_btn_quick_search_hand);
        handwritingButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WordEntry wordEntry = results.get(position);
        Intent intent = new Intent(this,DialogDetailsActivity.class);
        intent.putExtra("rowid",wordEntry.getRowId());
        intent.putExtra("wordtosearch",wordEntry.getWord());
        startActivity(intent);
        // Because this activity finishes, Back from the details screen does not return to this
        // search.
        finish();
    }
}
