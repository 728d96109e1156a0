/*
 * Renders a stroke-order SVG as Android Paths. loadSvg fills strokes and viewBox, and updateMatrix
 * maps the viewBox onto the view. redraw resets the progress counters and posts stepper, which
 * advances step and strokesDone and reschedules itself until every stroke is done. onDraw draws
 * the finished strokes whole and the current one in part. When autoRun is on, the animation starts
 * from loadSvg if the view is already laid out, or otherwise from the first onSizeChanged.
 * setAnimate must be on by then for strokes to grow rather than appear all at once.
 */
package vn.com.elnetec.cvedict.kanjistoke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a character from a stroke-order SVG: one {@code <path d="...">} per stroke, in writing
 * order, inside the root's viewBox. The viewBox is scaled uniformly and centred in the view.
 * When animating, the strokes appear one after another, each growing from its start over
 * {@link #STEPS_PER_STROKE} steps, one step every auto-run delay.
 */
public class KanjiStrokeView extends View {
	/** Animation steps for each stroke, whatever its length. */
	static final int STEPS_PER_STROKE = 16;
	/** Stroke width in viewBox units (scaled with the drawing). */
	private static final float STROKE_WIDTH = 6f;

	private final List<Path> strokes = new ArrayList<Path>();
	/**
	 * The SVG viewBox order: min-x, min-y, width, height. These values stay in use when a file has
	 * no four-part viewBox, including those left from an earlier file.
	 */
	private final float[] viewBox = {0, 0, 109, 109};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	/**
	 * Reused for every partial stroke so that onDraw allocates no Path.
	 */
	private final Path segment = new Path();

	private boolean animate;
	private boolean autoRun;
	/**
	 * Milliseconds between steps.
	 */
	private int delay = 10;
	/** Strokes drawn completely, and steps done of the next one. */
	private int strokesDone;
	/**
	 * Ranges from 0 to STEPS_PER_STROKE - 1.
	 */
	private int step;

	private final Runnable stepper = new Runnable() {
		@Override
		public void run() {
			// Stops the chain when the animation has been turned off or every stroke is already
			// whole.
			if (!animate || strokesDone >= strokes.size())
				return;
			// The sixteenth step completes the stroke. For example, strokesDone 0 and step 15
			// become strokesDone 1 and step 0.
			if (++step >= STEPS_PER_STROKE) {
				step = 0;
				strokesDone++;
			}
			invalidate();
			// There is no repost once the last stroke is whole, so the chain ends by itself.
			if (strokesDone < strokes.size())
				postDelayed(this, delay);
		}
	};

	public KanjiStrokeView(Context context) {
		this(context, null);
	}

	public KanjiStrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setColor(0xFF000000);
	}

	/** Reads the strokes and viewBox from the SVG, and closes the stream. */
	public void loadSvg(InputStream in) {
		// Only the strokes are cleared. The viewBox keeps its old values unless the new root
		// supplies four numbers.
		strokes.clear();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev != XmlPullParser.START_TAG)
					continue;
				if ("svg".equals(parser.getName())) {
					String vb = parser.getAttributeValue(null, "viewBox");
					if (vb != null) {
						// Splits on any run of spaces or commas, so "0 0 109 109" and
						// "0,0,109,109" both give four parts. A part that is not a number throws
						// into the catch, and the parts before it are already written.
						String[] parts = vb.trim().split("[\\s,]+");
						if (parts.length == 4)
							for (int i = 0; i < 4; i++)
								viewBox[i] = Float.parseFloat(parts[i]);
					}
				} else if ("path".equals(parser.getName())) {
					String d = parser.getAttributeValue(null, "d");
					// A missing d attribute or path data that gives no Path adds no stroke, so the
					// stroke count can be lower than the number of path tags.
					Path p = d == null ? null : PathParser.createPathFromPathData(d);
					if (p != null)
						strokes.add(p);
				}
			}
		} catch (Exception e) {
			// A parse error keeps the strokes read before it, and the view still updates below.
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		updateMatrix();
		// A width above zero means layout is done. Otherwise onSizeChanged starts the auto-run
		// once a size arrives.
		if (autoRun && getWidth() > 0)
			redraw();
		else
			invalidate();
	}

	public void setStrokeColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setAnimate(boolean animate) {
		// Does not start or stop the stepper. When animate is turned on, only strokesDone strokes
		// show until redraw runs.
		this.animate = animate;
		invalidate();
	}

	/** Milliseconds between animation steps. */
	public void setAutoRunDelay(int ms) {
		// Takes effect from the next post of the stepper.
		delay = ms;
	}

	/** Starts the animation by itself once loaded and laid out. */
	public void setAutoRun(boolean autoRun) {
		this.autoRun = autoRun;
		// A view that is not yet laid out or not yet loaded starts later, from onSizeChanged or
		// loadSvg.
		if (autoRun && getWidth() > 0 && !strokes.isEmpty())
			redraw();
	}

	/** Starts again from an empty square (all at once when not animating). */
	public void redraw() {
		// Removing the pending step first keeps two step chains from running at once.
		removeCallbacks(stepper);
		strokesDone = 0;
		step = 0;
		invalidate();
		if (animate && !strokes.isEmpty())
			postDelayed(stepper, delay);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
		// Only the first layout, from 0x0, starts the auto-run. Later resizes rescale the drawing
		// but keep the animation's progress.
		if (autoRun && oldw == 0 && oldh == 0 && !strokes.isEmpty())
			redraw();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the stepper from posting after the view has left the window.
		removeCallbacks(stepper);
		super.onDetachedFromWindow();
	}

	private void updateMatrix() {
		float w = getWidth(), h = getHeight();
		// Fits the viewBox inside the view with one scale. For example, a 218x300 view with a
		// 109x109 box gives s = min(2, 2.75) = 2.
		float s = Math.min(w / viewBox[2], h / viewBox[3]);
		matrix.setTranslate(-viewBox[0], -viewBox[1]);
		matrix.postScale(s, s);
		// Centres the leftover space. In the same example, x shifts by (218 - 218) / 2 = 0 and y
		// by (300 - 218) / 2 = 41. Before layout the size is 0, so s is 0 until onSizeChanged runs
		// this again.
		matrix.postTranslate((w - viewBox[2] * s) / 2, (h - viewBox[3] * s) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.concat(matrix);
		// When not animating, every stroke is drawn whole.
		int full = animate ? strokesDone : strokes.size();
		// The check against the size keeps a strokesDone left over from longer data within the
		// list after a reload.
		for (int i = 0; i < full && i < strokes.size(); i++)
			canvas.drawPath(strokes.get(i), paint);
		if (animate && step > 0 && full < strokes.size()) {
			PathMeasure pm = new PathMeasure(strokes.get(full), false);
			segment.reset();
			// Takes the first step/16 of the stroke's length. For example, a stroke from 16,52 to
			// 93,52 is 77 units long, so at step 4 it shows 19.25 units.
			pm.getSegment(0, pm.getLength() * step / STEPS_PER_STROKE, segment, true);
			canvas.drawPath(segment, paint);
		}
		canvas.restore();
	}
}
