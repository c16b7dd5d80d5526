/*
 * Stand-in for the AChartEngine chart library (no registry serves it), under the obfuscated names the
 * app calls. Called members only; the charts are drawn as plain polylines by GraphicalView.
 */
package org.achartengine.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** How a whole chart is drawn (XYMultipleSeriesRenderer): one e per series, in the dataset's order. */
public class d {

	public final List<e> renderers = new ArrayList<e>();
	public float labelsTextSize = 10f;
	public float axisTitleTextSize = 10f;
	public float legendTextSize = 10f;
	public float lineWidth = 1f;
	public float pointSize = 1f;
	public int[] margins = { 0, 0, 0, 0 };
	public String xTitle = "";
	public Paint.Align yLabelsAlign = Paint.Align.LEFT;
	public int axesColor = 0xFF444444;
	public int labelsColor = 0xFFCCCCCC;
	public int backgroundColor = 0;
	public double yMin = Double.NaN;
	public double yMax = Double.NaN;
	public boolean showGrid;
	public boolean showLegend = true;
	public boolean showLabels = true;
	public boolean zoomEnabled = true;
	public boolean panEnabled = true;

	public void e(float size) {
		labelsTextSize = size;
	}

	public void a(float size) {
		pointSize = size;
	}

	public void b(float size) {
		axisTitleTextSize = size;
	}

	public void c(float size) {
		legendTextSize = size;
	}

	public void f(float width) {
		lineWidth = width;
	}

	/** Margins: top, left, bottom, right. */
	public void a(int[] margins) {
		this.margins = margins;
	}

	/** Title of the x axis. */
	public void a(String title) {
		xTitle = title;
	}

	public void a(Paint.Align align, int axis) {
		yLabelsAlign = align;
	}

	/** Adds the renderer of the next series. */
	public void a(e renderer) {
		renderers.add(renderer);
	}

	public void c(int color) {
		axesColor = color;
	}

	public void d(int color) {
		labelsColor = color;
	}

	public void b(int color) {
		backgroundColor = color;
	}

	/** Lower end of the y axis. */
	public void a(double min) {
		yMin = min;
	}

	/** Upper end of the y axis. */
	public void b(double max) {
		yMax = max;
	}

	public void a(boolean grid) {
		showGrid = grid;
	}

	public void b(boolean labels) {
		showLabels = labels;
	}

	public void c(boolean legend) {
		showLegend = legend;
	}

	public void a(boolean zoom, boolean pan) {
		zoomEnabled = zoom;
		panEnabled = pan;
	}
}
