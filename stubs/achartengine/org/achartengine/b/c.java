/*
 * Stand-in for the AChartEngine chart library (no registry serves it), under the obfuscated names the
 * app calls. Called members only; the charts are drawn as plain polylines by GraphicalView.
 */
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

/** The series one chart shows (XYMultipleSeriesDataset). */
public class c {

	private final List<d> series = new ArrayList<d>();

	/** Adds a series. */
	public void a(d s) {
		series.add(s);
	}

	public List<d> getSeries() {
		return series;
	}
}
