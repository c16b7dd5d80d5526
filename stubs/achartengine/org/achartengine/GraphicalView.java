/*
 * Stand-in for the AChartEngine chart library (no registry serves it), under the obfuscated names the
 * app calls. Called members only; the charts are drawn as plain polylines by GraphicalView.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/** A view that draws each series of a dataset as a line, x and y scaled to the view. */
public class GraphicalView extends View {

	private final org.achartengine.b.c dataset;
	private final org.achartengine.c.d renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, org.achartengine.b.c dataset, org.achartengine.c.d renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] m = renderer.margins;
		float left = m[1], top = m[0];
		float width = getWidth() - m[1] - m[3], height = getHeight() - m[0] - m[2];
		if (width <= 0 || height <= 0) {
			return;
		}
		double maxX = 1, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (org.achartengine.b.d s : dataset.getSeries()) {
			for (double[] p : s.getPoints()) {
				maxX = Math.max(maxX, p[0]);
				minY = Math.min(minY, p[1]);
				maxY = Math.max(maxY, p[1]);
			}
		}
		if (!Double.isNaN(renderer.yMin)) {
			minY = renderer.yMin;
		}
		if (!Double.isNaN(renderer.yMax)) {
			maxY = renderer.yMax;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
		paint.setColor(renderer.axesColor);
		paint.setStrokeWidth(1f);
		canvas.drawLine(left, top + height, left + width, top + height, paint);
		canvas.drawLine(left, top, left, top + height, paint);
		paint.setColor(renderer.labelsColor);
		paint.setTextSize(renderer.labelsTextSize);
		canvas.drawText(renderer.xTitle, left + width / 2, top + height + renderer.labelsTextSize, paint);
		paint.setStrokeWidth(renderer.lineWidth);
		List<org.achartengine.b.d> series = dataset.getSeries();
		for (int i = 0; i < series.size(); i++) {
			paint.setColor(i < renderer.renderers.size() ? renderer.renderers.get(i).color : renderer.labelsColor);
			float lastX = 0, lastY = 0;
			boolean first = true;
			for (double[] p : series.get(i).getPoints()) {
				float x = left + (float) (p[0] / maxX * width);
				float y = top + height - (float) ((p[1] - minY) / (maxY - minY) * height);
				if (!first) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
				first = false;
			}
		}
	}
}
