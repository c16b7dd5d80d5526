/*
 * Stand-in for the AChartEngine chart library (no registry serves it), under the obfuscated names the
 * app calls. Called members only; the charts are drawn as plain polylines by GraphicalView.
 */
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

/** A titled series of x/y values (XYSeries). */
public class d {

	private final String title;
	final List<double[]> points = new ArrayList<double[]>();

	public d(String title) {
		this.title = title;
	}

	/** Adds a point. */
	public synchronized void a(double x, double y) {
		points.add(new double[] { x, y });
	}

	/** Removes all points. */
	public synchronized void c() {
		points.clear();
	}

	public String getTitle() {
		return title;
	}

	public synchronized List<double[]> getPoints() {
		return new ArrayList<double[]>(points);
	}
}
