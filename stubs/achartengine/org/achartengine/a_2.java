/*
 * Stand-in for the AChartEngine chart library (no registry serves it), under the obfuscated names the
 * app calls. Called members only; the charts are drawn as plain polylines by GraphicalView.
 */
package org.achartengine;

import android.content.Context;

/** Makes chart views (ChartFactory). */
public class a_2 {

	/** A line chart of the dataset's series. */
	public static GraphicalView a(Context context, org.achartengine.b.c dataset, org.achartengine.c.d renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
