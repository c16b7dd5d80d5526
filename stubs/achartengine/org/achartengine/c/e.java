/*
 * Stand-in for the AChartEngine chart library (no registry serves it), under the obfuscated names the
 * app calls. Called members only; the charts are drawn as plain polylines by GraphicalView.
 */
package org.achartengine.c;

/** How one series is drawn (XYSeriesRenderer). */
public class e {

	public int color = 0xFF0000FF;
	public org.achartengine.a.c pointStyle;
	public boolean fillPoints;
	public boolean displayValues = true;

	/** Line colour. */
	public void a(int color) {
		this.color = color;
	}

	public void a(org.achartengine.a.c style) {
		pointStyle = style;
	}

	public void b(boolean fill) {
		fillPoints = fill;
	}

	public void a(boolean display) {
		displayValues = display;
	}
}
