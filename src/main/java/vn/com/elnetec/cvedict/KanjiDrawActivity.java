/*
 * Recognises a hand-drawn character with the Zinnia native recognizer and returns the chosen
 * candidate to the caller. A background thread started in onCreate creates the recognizer and
 * character handles, opens the model from external storage and then sets ready. Each finished
 * stroke or undo calls recognize, which copies every stroke's points into the character,
 * classifies it and fills up to five candidate buttons. Tapping a candidate adds its text as the
 * "kanji" extra and finishes with RESULT_OK. The ready flag is the only guard between the loader
 * thread and recognize, and recognize also clears it while a pass runs.
 */
package vn.com.elnetec.cvedict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;

import vn.com.elnetec.cvedict.tool.FreeDrawView;
import vn.com.elnetec.cvedict.tool.PathDrawnListener;
import vn.com.elnetec.cvedict.tool.Point;
import vn.com.elnetec.cvedict.tool.Stroke;
import vn.com.elnetec.cvedict.zinnia.ZinniaHelper;

public class KanjiDrawActivity extends Activity implements View.OnClickListener {
	private Button candidateButton1;
	private Button candidateButton2;
	private Button candidateButton3;
	private Button candidateButton4;
	private Button candidateButton5;
	private FreeDrawView drawView;
	/**
	 * False until the loader thread finishes and during each recognize pass; volatile so the UI
	 * thread sees the loader thread's write.
	 */
	private volatile Boolean ready = false;
	/**
	 * Native handle; 0 means it has not been created yet, which the loader thread checks before
	 * creating one.
	 */
	long recognizer = 0;
	long character = 0;
	long recognitionResult = 0;
	/**
	 * Result of opening the model; any value other than 1 is logged as a failure, and the loader
	 * carries on and still sets ready.
	 */
	int modelStatus = 0;
	/**
	 * Blanks and hides all five candidate buttons; recognize calls it before filling them again.
	 */
	private void clearCandidates(){
		this.candidateButton1.setText("");
		this.candidateButton1.setVisibility(View.INVISIBLE);
		this.candidateButton2.setText("");
		this.candidateButton2.setVisibility(View.INVISIBLE);
		this.candidateButton3.setText("");
		this.candidateButton3.setVisibility(View.INVISIBLE);
		this.candidateButton4.setText("");
		this.candidateButton4.setVisibility(View.INVISIBLE);
		this.candidateButton5.setText("");
		this.candidateButton5.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public void onClick(View v) {
		// The result is the launching intent itself with the chosen text added; the five candidate
		// buttons are the only views routed here.
		Intent data = getIntent();
		if(v.getId()==R.id.btnA)
			data.putExtra("kanji", candidateButton1.getText());
		if(v.getId()==R.id.btnB)
			data.putExtra("kanji", candidateButton2.getText());
		if(v.getId()==R.id.btnC)
			data.putExtra("kanji", candidateButton3.getText());
		if(v.getId()==R.id.btnD)
			data.putExtra("kanji", candidateButton4.getText());
		if(v.getId()==R.id.btnE)
			data.putExtra("kanji", candidateButton5.getText());
		setResult(RESULT_OK, data);
		this.finish();				
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kanji_draw);
		
		
		candidateButton1 = this.findViewById(R.id.btnA);
		candidateButton2 = this.findViewById(R.id.btnB);
		candidateButton3 = this.findViewById(R.id.btnC);
		candidateButton4 = this.findViewById(R.id.btnD);
		candidateButton5 = this.findViewById(R.id.btnE);
		clearCandidates();
		candidateButton1.setOnClickListener(this);
		candidateButton2.setOnClickListener(this);
		candidateButton3.setOnClickListener(this);
		candidateButton4.setOnClickListener(this);
		candidateButton5.setOnClickListener(this);	
		drawView = this.findViewById(R.id.freeDrawView);
		
		Thread loadLibraryThread = new Thread(new Runnable() { 
			 public void run() { 
				 
			 
				if(recognizer == 0){
					recognizer = ZinniaHelper.recognizerNew();
					Log.v("Load", "Load thu vien");
				}
				// The model file is read from the cvedict folder in the app's external files
				// directory.
				String resPath = getExternalFilesDir(null).toString();	
				resPath += "/cvedict/handwriting-zh_TW.model"; 				
				modelStatus = ZinniaHelper.recognizerOpen(recognizer, resPath);
				if(modelStatus != 1){
					Log.v(getClass().getName(), "model文件打开失败");
					Log.v("Load", "Load ko thanh cong!");
				}
				
				
				if(character == 0){
					character = ZinniaHelper.characterNew();
				}
					
				Log.v("LOADSUCCESS", "Load thanh cong");
				ZinniaHelper.characterClear(character);
				
				// If layout has not happened yet these sizes are 0; recognize() sets them before
				// every pass.
				ZinniaHelper.characterSetWidth(character,drawView.getWidth());
				ZinniaHelper.characterSetHeight(character,drawView.getHeight());
				// Set last, after both handles exist, so recognize sees non-zero handles whenever
				// ready is true.
				ready = true;
			 } 
				 
		}); 
		loadLibraryThread.start();			
		
		Button btnRedraw = this.findViewById(R.id.btnRedraw);
		btnRedraw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the canvas does not rerun recognition; it only hides the old
				// candidates.
				drawView.clearAll();
				clearCandidates();
			}
		});
		
		Button btnUndo = this.findViewById(R.id.btnUndo);
		btnUndo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Undo reruns recognition on the strokes that remain.
				drawView.undoLast();
				recognize();
			}
		});
		
		drawView.setPaintWidthDp(20);
		drawView.setPaintColor(Color.CYAN);
		drawView.setOnPathDrawnListener(new PathDrawnListener() {
			
			@Override
			public void onNewPathDrawn() {
					recognize();				
			}

			@Override
			public void onPathStart() {
			}
		});
		
		ImageButton imgbtnClose = this.findViewById(R.id.imgbtnClose);
		imgbtnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KanjiDrawActivity.this.finish();
				
			}
		});
		
	}//end oncreate

	
	/**
	 * Skips the pass when the loader has not finished or another pass is running; strokes drawn
	 * meanwhile are covered by the next call, since each pass rereads every stroke.
	 */
	void recognize(){
		if(!ready){
			return;
		}
		ready = false;
		ZinniaHelper.characterClear(character);
		ZinniaHelper.characterSetWidth(character,drawView.getWidth());
		ZinniaHelper.characterSetHeight(character,drawView.getHeight());
		clearCandidates();
		ArrayList<Stroke> strokes = drawView.getAllPath();
		for(int s=0;s<strokes.size();s++){
			ArrayList<Point> points = strokes.get(s).getPoints();
			for(int i=0;i<points.size();i++){
				// The stroke index s tells the recognizer which stroke each point belongs to, and
				// points inside a stroke are added in drawn order.
				ZinniaHelper.characterAdd(character, s, points.get(i).getX(), points.get(i).getY());
			}
		}
		
         
		// Asks for at most 5 candidates, matching the five buttons; a 0 result leaves every button
		// hidden.
		recognitionResult = ZinniaHelper.recognizerClassify(recognizer, character, 5);
		if(recognitionResult != 0){
			
			for(long i=0;i<ZinniaHelper.resultSize(recognitionResult);i++){
				
				Log.v(this.getClass().getName(),ZinniaHelper.resultValue(recognitionResult, i)+" : "+ZinniaHelper.resultScore(recognitionResult, i));
				// Result index i fills button i+1, e.g. index 2 fills candidateButton3.
				if(i==0){
					candidateButton1.setEnabled(true);
					candidateButton1.setVisibility(View.VISIBLE);
					candidateButton1.setText(ZinniaHelper.resultValue(recognitionResult, i));					
				}
				if(i==1){
					candidateButton2.setEnabled(true);
					candidateButton2.setVisibility(View.VISIBLE);
					candidateButton2.setText(ZinniaHelper.resultValue(recognitionResult, i));
				}
				if(i==2){
					candidateButton3.setEnabled(true);
					candidateButton3.setVisibility(View.VISIBLE);
					candidateButton3.setText(ZinniaHelper.resultValue(recognitionResult, i));
				}
				if(i==3){
					candidateButton4.setEnabled(true);
					candidateButton4.setVisibility(View.VISIBLE);
					candidateButton4.setText(ZinniaHelper.resultValue(recognitionResult, i));
				}
				if(i==4){
					candidateButton5.setEnabled(true);
					candidateButton5.setVisibility(View.VISIBLE);
					candidateButton5.setText(ZinniaHelper.resultValue(recognitionResult, i));
				}
				
				
			}						
			
		}		
		// The character is left empty at the current view size before ready is set again for the
		// next stroke.
		ZinniaHelper.characterClear(character);
		ZinniaHelper.characterSetWidth(character,drawView.getWidth());
		ZinniaHelper.characterSetHeight(character,drawView.getHeight());
		ready = true;
	}
}
