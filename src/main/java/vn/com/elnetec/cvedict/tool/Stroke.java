/*
 * Only FreeDrawView's package can add points, through add. getPoints returns the live list, which
 * the view reads on every frame.
 */
package vn.com.elnetec.cvedict.tool;

import java.util.ArrayList;

/**
 * One finger stroke: its points in the order they were drawn.
 */
public class Stroke {
	private final ArrayList<Point> points = new ArrayList<Point>();

	void add(int x, int y) {
		points.add(new Point(x, y));
	}

	public ArrayList<Point> getPoints() {
		return points;
	}
}
