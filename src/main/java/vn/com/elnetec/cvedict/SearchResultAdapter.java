/*
 * Draws each WordEntry from a result list as a row with the word, a short meaning preview, and
 * either its pinyin or a simplified/traditional label, and colours every occurrence of the typed
 * keyword red. The list and keyword are fixed at construction, so a new search needs a new
 * adapter.
 */
package vn.com.elnetec.cvedict;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultAdapter extends BaseAdapter {
    private List<WordEntry> entries;
    private String keyword;
    private Context context;
    public SearchResultAdapter(List<WordEntry> entries,String keyword,Context context) {
        this.entries = entries;
        this.keyword = keyword;
        this.context = context;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position offset by 10000, so position 3 gives 10003; it is not tied to the
        // entry's rowId.
        return 10000+position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView wordTextView,meaningView,pinyinView;
        WordEntry content = (WordEntry)getItem(position);
        LayoutInflater inflater;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not used.
        view = inflater.inflate(R.layout.dictitems, parent, false);
        // find views
        wordTextView = view.findViewById(R.id.txtW);
        meaningView = view.findViewById(R.id.txt_C);
        pinyinView = view.findViewById(R.id.txt_pin);
        // Variant picks the second line: 3 shows "Giản thể", 4 and 6 or more show "Phồn thể", and
        // anything below 3 or exactly 5 shows the pinyin. For example, variant 4 passes this test,
        // fails the == 3 test, and gets the second label.
        if(content.getVariant()>=3 && content.getVariant() !=5)
        {
            if(content.getVariant() == 3) {
                pinyinView.setText("Giản thể");
            }
            else {
                pinyinView.setText("Phồn thể");
            }
        }
        else {
            pinyinView.setText(content.getPinyin());
        }
        meaningView.setText(content.getMeaningPreview());
        // show search results
        if(keyword.length() == 0)
        {
            // An empty keyword would match at every index with zero-length spans, so the plain
            // word is shown and highlighting is skipped.
            wordTextView.setText(content.getWord());
            return view;
        }
        // word
        SpannableString spannableString = new SpannableString(content.getWord());
        // The typed keyword is quoted, so characters such as ( [ * are matched as typed.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(content.getWord());
        // find scans left to right without overlapping matches, so keyword "ma" in "mama" colours
        // 0 to 2 and 2 to 4; matching is case-sensitive.
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        wordTextView.setText(spannableString);

        // pinyin if it is simple char or traditional char not
        if(content.getVariant()<3 || content.getVariant() == 5)
        {
            // pinyin
            SpannableString spannableString2 = new SpannableString(content.getPinyin());
            // The same highlighting is applied to the pinyin, only for the variants that display
            // it; the labels set above stay uncoloured.
            Pattern pattern2 = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher2 = pattern2.matcher(content.getPinyin());

            while (matcher2.find()) {
                spannableString2.setSpan(new ForegroundColorSpan(Color.RED), matcher2.start(), matcher2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            pinyinView.setText(spannableString2);
        }



        return view;
    }
}
