/*
 * A finger-drawing surface that records each touch sequence as a Stroke of integer points.
 * ACTION_DOWN starts a stroke and adds it to the list at once, ACTION_MOVE adds points, and
 * ACTION_UP adds the last point and closes the stroke. The listener hears of a stroke's start and
 * finish. onDraw rebuilds one Path per stroke from its points on every frame, so undo and clear
 * need only change the list.
 */
package vn.com.elnetec.cvedict.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A view the finger draws strokes on. Strokes are kept in the order drawn.
 */
public class FreeDrawView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	/**
	 * The stroke the finger is drawing now. It is null between strokes.
	 */
	private Stroke current;
	private PathDrawnListener listener;

	public FreeDrawView(Context context) {
		this(context, null);
	}

	public FreeDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setPaintWidthDp(int dp) {
		// Converts dp to pixels for the screen. For example, 3 dp at xhdpi (density 2) gives 6 px.
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()));
		invalidate();
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setOnPathDrawnListener(PathDrawnListener listener) {
		this.listener = listener;
	}

	public void clearAll() {
		strokes.clear();
		current = null;
		invalidate();
	}

	public void undoLast() {
		if (!strokes.isEmpty()) {
			Stroke last = strokes.remove(strokes.size() - 1);
			// Undoing the stroke in progress also ends it, so the remaining moves of that touch
			// are refused.
			if (last == current) {
				current = null;
			}
		}
		invalidate();
	}

	/**
	 * All strokes in the order drawn, including one still being drawn.
	 */
	public ArrayList<Stroke> getAllPath() {
		// Returns the list the view itself draws from, not a copy.
		return strokes;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are cut to whole pixels. For example, 10.9 becomes 10.
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke();
			current.add(x, y);
			strokes.add(current);
			if (listener != null) {
				listener.onPathStart();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (current == null) {
				// A move with no open stroke, such as after clearAll or undoLast in the middle of
				// a touch, is not consumed.
				return false;
			}
			current.add(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (current == null) {
				return false;
			}
			current.add(x, y);
			current = null;
			if (listener != null) {
				listener.onNewPathDrawn();
			}
			break;
		default:
			// ACTION_CANCEL also lands here. Its stroke stays in the list, and current stays set
			// until the next ACTION_DOWN replaces it.
			return false;
		}
		// Runs only for consumed events.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Stroke stroke : strokes) {
			ArrayList<Point> points = stroke.getPoints();
			if (points.isEmpty()) {
				continue;
			}
			Path path = new Path();
			path.moveTo(points.get(0).getX(), points.get(0).getY());
			for (int i = 1; i < points.size(); i++) {
				path.lineTo(points.get(i).getX(), points.get(i).getY());
			}
			if (points.size() == 1) {
				// A tap: a zero-length segment draws as a dot with round caps.
				path.lineTo(points.get(0).getX(), points.get(0).getY());
			}
			canvas.drawPath(path, paint);
		}
	}
}
