/*
 * An unchanging coordinate pair. Touch positions are cut to whole pixels before it is made.
 */
package vn.com.elnetec.cvedict.tool;

/**
 * A stroke point in view pixel coordinates.
 */
public class Point {
	private final int x;
	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
