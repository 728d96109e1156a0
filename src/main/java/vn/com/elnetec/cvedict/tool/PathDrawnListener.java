/*
 * FreeDrawView calls onPathStart once a finger goes down, after the new stroke is in the list. It
 * calls onNewPathDrawn once the finger lifts, after the last point is added.
 */
package vn.com.elnetec.cvedict.tool;

/**
 * Told by FreeDrawView when a stroke starts and when it is finished.
 */
public interface PathDrawnListener {
	void onPathStart();

	void onNewPathDrawn();
}
