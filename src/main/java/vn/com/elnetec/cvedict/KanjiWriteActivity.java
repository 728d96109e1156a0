/*
 * Plays a stroke-order animation for one character: the SVG asset named by the "filename" extra is
 * loaded into a KanjiStrokeView that auto-runs its strokes in red. Tapping the view or the redraw
 * button replays them, and the close button finishes the activity.
 */
package vn.com.elnetec.cvedict;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

import vn.com.elnetec.cvedict.kanjistoke.KanjiStrokeView;

public class KanjiWriteActivity extends Activity implements View.OnClickListener{
	KanjiStrokeView strokeView;
	private String word;
	private String filename;
	private ImageButton closeButton;
	private Button redrawButton;
	private AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kanji_write);
		
		Intent i = getIntent();
		
		
		word = i.getStringExtra("word");
		filename = i.getStringExtra("filename");				
		setTitle(word);
		strokeView = findViewById(R.id.kanjiStrokeView);
		
		strokeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				strokeView.redraw();
				
			}
		});
				
		
		// If the asset cannot be opened, ims stays null and the view gets no strokes;
		// DetailsActivity probes the same name before starting this activity.
		AssetManager assetManager = getAssets();
		InputStream ims = null;
		try {
			ims = assetManager.open(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		if(ims != null){
			
					strokeView.loadSvg(ims);
					// Auto-run starts the animation without a tap; the delay value is passed
					// straight through to the view.
					strokeView.setAutoRunDelay(10);
					strokeView.setAutoRun(true);
									
					strokeView.setAnimate(true);
					strokeView.setStrokeColor(Color.RED);
		}
				
		closeButton = this.findViewById(R.id.btn_close_dialoag_kanji);
		closeButton.setOnClickListener(this);
		
		redrawButton = this.findViewById(R.id.btn_redraw_kanji);
		redrawButton.setOnClickListener(this);
		
		adView = this.findViewById(R.id.adView_kanji_write);
		// The request registers two test devices before it is built.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice("E612BCCCB185849F107826470B627AF0");
		adRequestBuilder.addTestDevice("78EB45A4D8047A53D92D37054BF72CCC");
		AdRequest adRequest = adRequestBuilder.build();
		adView.loadAd(adRequest);
		
	}
	@Override
	public void onClick(View v) {
		// Both buttons are routed here, and each id is checked on its own, so a click matches at
		// most one branch.
		if(v.getId()==R.id.btn_close_dialoag_kanji)
			this.finish();
		if(v.getId()==R.id.btn_redraw_kanji)
		{
			strokeView.redraw();
		}	
		
		
	}
}
