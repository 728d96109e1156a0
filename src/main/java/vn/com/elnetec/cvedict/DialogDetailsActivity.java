/*
 * Looks up the word passed as "wordtosearch", such as a selection sent from DetailsActivity, and
 * lists each matching entry as word and meaning lines, with CJK runs coloured red in a scrollable,
 * non-selectable view that the close button dismisses.
 */
package vn.com.elnetec.cvedict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogDetailsActivity extends Activity {
	private String word;
	private String contents = "";
	private DataAccess dataAccess;	
	private TextView contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_details);
		
		Intent intent = getIntent();
		word = intent.getStringExtra("wordtosearch");
		
		setTitle(word);
		String dbPath = getExternalFilesDir(null).toString()+"/cvedict";
		this.dataAccess = new DataAccess(dbPath);
		// -1 is passed as the row id, where DetailsActivity passes its own row; each result is
		// appended after a CRLF, so the text opens with a blank line.
		List<WordEntry> wordEntrys = this.dataAccess.findOtherPagesWithWord(word, -1);
		for(int i=0;i<wordEntrys.size();i++){
			contents = contents + "\r\n" +  wordEntrys.get(i).getWord() + "\r\n" + wordEntrys.get(i).getMeaning();
		}
		// With no results the text becomes a single not-found message.
		if(wordEntrys.size() == 0)
			contents = "không tìm thấy";
		contentView = findViewById(R.id.txt_dialoag_contents);
		SpannableString ss=new SpannableString(contents);
		Matcher matcherKanjiNguyenBan = Pattern.compile("(([一-龯])|([ぁ-んァ-ン])|([０-９])|[ー])+").matcher(contents);
				
		while(matcherKanjiNguyenBan.find()){
			ss.setSpan(new ForegroundColorSpan(Color.RED),  matcherKanjiNguyenBan.start(), matcherKanjiNguyenBan.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contentView.setTextIsSelectable(false);
		contentView.setText(ss);
		// ScrollingMovementMethod lets the plain TextView scroll through long result lists.
		contentView.setMovementMethod(new ScrollingMovementMethod());
		ImageButton imgCloseBtn = this.findViewById(R.id.img_close_dialog);
		imgCloseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogDetailsActivity.this.finish();
				
			}
		});
				
	}
}
