/*
 * Stand-in for the AChartEngine chart library (no registry serves it), under the obfuscated names the
 * app calls. Called members only; the charts are drawn as plain polylines by GraphicalView.
 */
package org.achartengine.a;

/** Point style of a series (PointStyle). */
public enum c {
	CIRCLE
}
