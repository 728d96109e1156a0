/*
 * Shows one dictionary entry: the headword and meaning from the launching intent, followed by each
 * further entry DataAccess finds for the same word, with runs of CJK characters coloured red.
 * Three buttons act on the headword: one toggles its bookmark by row id, one opens
 * KanjiWriteActivity with a stroke-order SVG asset named from the code point, and one speaks it
 * through the TextToSpeech engine bound in onCreate. Selecting text opens a custom action menu
 * that runs a lookup in DialogDetailsActivity, the stroke-order check or speech on the selection.
 * The tts field is shared by every speech path and released in onDestroy.
 */
package vn.com.elnetec.cvedict;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailsActivity extends AppCompatActivity implements View.OnClickListener,
TextToSpeech.OnInitListener{
	/**
	 * Bound in onCreate and rebound in onActivityResult; the click handlers call speak on it
	 * directly, so it has to be non-null before any speech button or menu item is used.
	 */
	TextToSpeech tts;
	private Context context;
	private TextView detailsText;
	private ImageButton favButton;
	private ImageButton kanjiButton;
	private ImageButton soundButton;
	/**
	 * Headword from the "w" extra; the title, the speech text and the stroke-order lookup all use
	 * it.
	 */
	String word;
	String content;
	/**
	 * Holds -1 when the intent has no "rowid" extra; every bookmark call is keyed on this value.
	 */
	private int rowId;
	private DataAccess dataAccess;
	private AdView adView;
	/**
	 * Offers to install the speech engine; both store intents use request code 519, which
	 * onActivityResult handles.
	 */
	private void showTtsInstallDialog(){
		AlertDialog.Builder installTtsDialog = new AlertDialog.Builder(context);
    	installTtsDialog.setMessage("Bạn phải cài phần bổ trợ để nghe âm thanh, nhấn OK để cài")
    					.setTitle("Khuyến cáo");
    	installTtsDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {	    				
				 Log.v("Dialoag", "Dialoag click");
				 try{
					 startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.google.android.tts")), 519);
				 }
				 catch (ActivityNotFoundException e){
					 // Reached when no app handles the market: scheme, so the same package page is
					 // opened as a web URL instead.
					 startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")), 519);
				 }
			}
		});
    	installTtsDialog.create().show();
	}
	/**
	 * Shows a titled message whose OK button does nothing beyond dismissing the dialog.
	 */
	private void showMessageDialog(String dialogTitle, String dialogMessage){
		AlertDialog.Builder messageDialog = new AlertDialog.Builder(context);
		messageDialog.setTitle(dialogTitle)
						.setMessage(dialogMessage);
		messageDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		messageDialog.create().show();
	}
	/**
	 * True only when word is exactly one UTF-16 unit that is a CJK ideograph, kana, full-width
	 * digit or the prolonged sound mark; a character outside the BMP has length 2 and is rejected.
	 * Example: "水" gives true, "水火" gives false.
	 */
	private boolean isSingleHanWord(){
		boolean rs = false;
		if(word.length()==1){
			Matcher matcherKanjiNguyenBan = Pattern.compile("(([一-龯])|([ぁ-んァ-ン])|([０-９])|[ー])+").matcher(word);
			while(matcherKanjiNguyenBan.find()){
					rs = true;
			}
		}
		return rs;
	}
	/**
	 * Same test as the no-argument overload, applied to s instead of word.
	 */
	private boolean isSingleHanWord(String s){
		boolean rs = false;
		if(s.length()==1){
			Matcher matcherKanjiNguyenBan = Pattern.compile("(([一-龯])|([ぁ-んァ-ン])|([０-９])|[ー])+").matcher(s);
			while(matcherKanjiNguyenBan.find()){
					rs = true;
			}
		}
		return rs;
	}
	/**
	 * Returns true unconditionally, so each branch that checks it takes the installed path.
	 */
	private boolean isTtsInstalled(){
		return true;
	}
	/**
	 * True when s contains at least one character the regex accepts, anywhere and at any length;
	 * "abc水" gives true, "abc" gives false.
	 */
	private boolean containsHan(String s){
		
		Matcher matcherKanjiNguyenBan = Pattern.compile("(([一-龯])|([ぁ-んァ-ン])|([０-９])|[ー])+").matcher(s);
		boolean matchFound = false;
		while(matcherKanjiNguyenBan.find()){
				matchFound = true;			
		}
		return matchFound;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 550 carries a voice-data check result: on pass a new engine is bound with this activity
		// as its listener, otherwise the platform's data installer is launched.
		if(requestCode == 550)
	    {
	      if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
	      {
	    	  tts = new TextToSpeech(this, this, "com.google.android.tts");
	      }
	      else
	      {
	        Intent install = new Intent();
	        install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	        startActivity(install);
	      }
	    }
		// 519 comes back from the store page opened by showTtsInstallDialog; the engine is
		// rebound, and onInit below then sets its language.
		if(requestCode == 519){
			if(isTtsInstalled())
			{
				showMessageDialog("Thông báo", "Đã cài thành công");
				tts = new TextToSpeech(this, this, "com.google.android.tts");
			}
			else
				showMessageDialog("Thông báo", "bạn chưa cài phần bổ trợ nghe, có thể sẽ không nghe được");
		}
		
		
	}
	@Override
	public void onClick(View v) {
			// The bookmark status read from DataAccess decides whether the row is removed or
			// added, and the icon and message follow that choice.
			if(v.getId()==R.id.btn_fav_details){
				String msg = "";
				if(dataAccess.isBookmarked(rowId)){
					dataAccess.removeBookmarkByTuId(rowId);
					favButton.setImageResource(R.drawable.img_fav_off);
					msg = "Đã xoá ra khỏi đánh dấu";
				}
				else
				{
					dataAccess.addBookmark(rowId);
					favButton.setImageResource(R.drawable.img_fav_on);
					msg = "Đã thêm vào đánh dấu";
				}
				showMessageDialog("Thông báo",msg);
				
			}
			if(v.getId()==R.id.btn_hand_details){
				// The asset name is the code point as five lowercase hex digits, e.g. 水 (U+6C34)
				// gives "06c34.svg"; the mask keeps the low 20 bits.
				String svgNameFile = String.format("%05x.svg", word.codePointAt(0) & 0xFFFFF);
				AssetManager assetManager = getAssets();
				boolean hasSVGFile = true;
				InputStream ims = null;
				// Opening and at once closing the stream only probes whether the asset exists;
				// KanjiWriteActivity reopens it by the name passed in the intent.
				try {
					ims = assetManager.open(svgNameFile);			
					ims.close();
				} catch (IOException e) {
					hasSVGFile = false;
					e.printStackTrace();
				}
				if(hasSVGFile){
					Intent kanjiWriteIntent = new Intent(context,KanjiWriteActivity.class);
					kanjiWriteIntent.putExtra("word", word);
					kanjiWriteIntent.putExtra("filename", svgNameFile);
					startActivity(kanjiWriteIntent);				
				}
				else
					showMessageDialog("Cảnh báo", "Chữ này hiện tại chưa có cách viết");
			}
			// Speaks the headword, dropping anything still queued.
			if(v.getId()==R.id.btn_sound_details){
					tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
			}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setContentView(R.layout.activity_details);
		detailsText = this.findViewById(R.id.txtDetails);
		// show the home-as-up button in the support action bar
		if(getSupportActionBar()!=null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		
		// String concatenation below turns a missing "c" extra into the text "null".
		word = intent.getStringExtra("w");
		rowId = intent.getIntExtra("rowid", -1);
		setTitle(word);
		
		content = intent.getStringExtra("c");
		content = word + "\r\n" + content;
		
		// The database is the cvedict file under the app's external files directory;
		// DialogDetailsActivity builds the same path.
		String dbPath = getExternalFilesDir(null).toString()+"/cvedict";
		this.dataAccess = new DataAccess(dbPath);
		// Each further entry is appended as word then meaning, separated by CRLF, so the text
		// reads headword, meaning, then word and meaning pairs in the order DataAccess returns
		// them.
		List<WordEntry> anotherEntriesWithWord = this.dataAccess.findOtherPagesWithWord(word,rowId);
		if(anotherEntriesWithWord.size()>0 )
		{
			for(int i=0;i<anotherEntriesWithWord.size();i++)
			{
				content = content + "\r\n" + anotherEntriesWithWord.get(i).getWord() + "\r\n" + anotherEntriesWithWord.get(i).getMeaning();
			}
			
		}
		
		SpannableString ss=new SpannableString(content);
		// Each maximal run of CJK ideographs, kana, full-width digits or the prolonged sound mark
		// gets a red span; the offsets come from the same string the spannable wraps, so they line
		// up.
		Matcher matcherKanjiNguyenBan = Pattern.compile("(([一-龯])|([ぁ-んァ-ン])|([０-９])|[ー])+").matcher(content);
				
		while(matcherKanjiNguyenBan.find()){
				ss.setSpan(new ForegroundColorSpan(Color.RED),  matcherKanjiNguyenBan.start(), matcherKanjiNguyenBan.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
		}
		
		detailsText.setTextIsSelectable(true); 
		detailsText.setText(ss);
		favButton = this.findViewById(R.id.btn_fav_details);
		kanjiButton = this.findViewById(R.id.btn_hand_details);
		soundButton = this.findViewById(R.id.btn_sound_details);
		// The icon reflects bookmark state at creation; onClick keeps it in step afterwards.
		if(dataAccess.isBookmarked(rowId))
			favButton.setImageResource(R.drawable.img_fav_on);
		else
			favButton.setImageResource(R.drawable.img_fav_off);
		// The stroke-order button shows only for a single matching character and the speech button
		// only when the headword holds at least one; INVISIBLE keeps their layout space.
		if(!isSingleHanWord())
			kanjiButton.setVisibility(View.INVISIBLE);
		if(!containsHan(word))
			soundButton.setVisibility(View.INVISIBLE);
		
		
		
		favButton.setOnClickListener(this);
		kanjiButton.setOnClickListener(this);	
		soundButton.setOnClickListener(this);
		
		// Replaces the standard text-selection menu with the tracuumenu actions, each acting on
		// the selected substring.
		ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		    // Called when the action mode is created; startActionMode() was called
		    @Override
		    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		        // Inflate a menu resource providing context menu items
		    	menu.removeItem(android.R.id.shareText);
				menu.removeItem(android.R.id.cut);
				menu.removeItem(android.R.id.copy);
				menu.removeItem(android.R.id.selectAll);
				// Clears whatever remains in group 0 after the explicit removals, before the
				// custom menu is inflated into the same menu.
				menu.removeGroup(0);
		        MenuInflater inflater = mode.getMenuInflater();
		        inflater.inflate(R.menu.tracuumenu, menu);
		        return true;
		    }

		    // Called each time the action mode is shown. Always called after onCreateActionMode, but
		    // may be called multiple times if the mode is invalidated.
		    @Override
		    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		        return false; // Return false if nothing is done
		    }

		    // Called when the user selects a contextual menu item
		    @Override
		    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		    	// The selection offsets index the displayed text, so the substring is exactly what
		    	// the user highlighted; a selection made from right to left starts after its end.
		    	String selectedText = detailsText.getText().toString().substring(Math.min(detailsText.getSelectionStart(), detailsText.getSelectionEnd()), Math.max(detailsText.getSelectionStart(), detailsText.getSelectionEnd()));
		        
		        
		    	// Each handled action closes the action mode and returns true; any other id
		    	// returns false, marking it as not handled here.
		    	switch (item.getItemId()) {
		        
		            case R.id.action_tracuu:
		                // Call to open the dialoag detail	
		            	
		                Intent dialogDetailsIntent = new Intent(getApplicationContext(),DialogDetailsActivity.class);
		                dialogDetailsIntent.putExtra("wordtosearch", selectedText);
		                startActivity(dialogDetailsIntent);		               
		                mode.finish(); // Action picked, so close the CAB
		                return true;
					case R.id.action_cachviet:
						// Stroke order needs exactly one selected UTF-16 unit, then applies the
						// same character test and asset probe as the headword button.
						if(selectedText.length()!=1)
							showMessageDialog("Thông báo", "Vui lòng chọn một chữ để hiển thị cách viết");
						else{
							if(isSingleHanWord(selectedText)){
								boolean hasSVGFile = true;
								String svgNameFile = String.format("%05x.svg", selectedText.codePointAt(0) & 0xFFFFF);
								AssetManager assetManager = getAssets();
								InputStream ims = null;
								try {
									ims = assetManager.open(svgNameFile);			
									ims.close();
								} catch (IOException e) {
									hasSVGFile = false;
									e.printStackTrace();
								}
								if(hasSVGFile){
									Intent kanjiWriteIntent = new Intent(context,KanjiWriteActivity.class);
									kanjiWriteIntent.putExtra("word", selectedText);
									kanjiWriteIntent.putExtra("filename", svgNameFile);
									startActivity(kanjiWriteIntent);				
								}
								else
									showMessageDialog("Cảnh báo", "Chữ này hiện tại chưa có cách viết");
							}
							else
								showMessageDialog("Thông báo", "Vui lòng chọn một chữ Hán");
						}
						mode.finish();						
						return true;
					case R.id.action_nghe:
						if(isTtsInstalled())
						{
							// Speech runs only when the selection contains at least one matching
							// character.
							if(containsHan(selectedText))
								tts.speak(selectedText,TextToSpeech.QUEUE_FLUSH, null);
							else
								showMessageDialog("cảnh báo","không phải tiếng Trung không thể đọc");
						}
						else
							showMessageDialog("cảnh báo","Chưa cài hỗ trợ nghe!");
						mode.finish();
						return true;
		            default:
		                return false;
		        }
		    	
			}

		    // Called when the user exits the action mode
		    @Override
		    public void onDestroyActionMode(ActionMode mode) {
		        
		    }
		};
		
		detailsText.setCustomSelectionActionModeCallback(mActionModeCallback);
		
		// This engine is bound to the application context with an inline listener that sets
		// Chinese (China) on any status except ERROR; it does not use the activity's own onInit.
		if(isTtsInstalled())
		{
		
		 	tts = new TextToSpeech(getApplicationContext(), 
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
					     if(status != TextToSpeech.ERROR){
					         tts.setLanguage(new Locale("zh", "CN"));
					     }							
					}
				},"com.google.android.tts"); 
		}	
		else
			showTtsInstallDialog();
		
		// The banner request is built with default settings.
		adView = this.findViewById(R.id.adViewContainer_details);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		
	}
	/**
	 * Listener for the engines bound in onActivityResult; sets the generic Chinese locale without
	 * checking status.
	 */
	@Override
	public void onInit(int status) {
		tts.setLanguage(Locale.CHINESE);		
	}
	/**
	 * Releases whichever engine tts holds at that moment before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if(tts != null)
			tts.shutdown();
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();        
        switch (id) {
		
        default:
        	// The up arrow enabled in onCreate arrives as android.R.id.home and finishes this
        	// activity; any other item falls through to the superclass.
        	if( id == android.R.id.home)
        	{
        		this.finish();
        		return true;
        	}
        	break;
		}
		return super.onOptionsItemSelected(item);
	}	
}
