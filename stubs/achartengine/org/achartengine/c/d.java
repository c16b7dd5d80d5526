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

	final List<e> renderers = new ArrayList<e>();
	float labelsTextSize = 10f;
	float axisTitleTextSize = 10f;
	float legendTextSize = 10f;
	float lineWidth = 1f;
	float pointSize = 1f;
	int[] margins = { 0, 0, 0, 0 };
	String xTitle = "";
	Paint.Align yLabelsAlign = Paint.Align.LEFT;
	int axesColor = 0xFF444444;
	int labelsColor = 0xFFCCCCCC;
	int backgroundColor = 0;
	double yMin = Double.NaN;
	double yMax = Double.NaN;
	boolean showGrid;
	boolean showLegend = true;
	boolean showLabels = true;
	boolean zoomEnabled = true;
	boolean panEnabled = true;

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
