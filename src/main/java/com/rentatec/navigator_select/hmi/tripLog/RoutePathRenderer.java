/*
 * Turns a list of geographic points into a square bitmap that shows the route as a stroked line.
 * renderRoute converts each point to degrees and finds the longitude span and the lowest latitude.
 * It maps every point through a Mercator projection into pixels and joins them into one Path.
 * renderPath then rescales that Path into the bitmap with a margin and strokes it with a drop
 * shadow.
 */
package com.rentatec.navigator_select.hmi.tripLog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.garmin.route.geo.Point2;
import com.garmin.route.geo.math.GeoDistance;

import java.util.ArrayList;
import java.util.List;

class RoutePathRenderer {
    private static float projectY(Point2 geoPoint) {
        return (float) GeoDistance.toDegrees(geoPoint.lat);
    }

    private static float projectX(Point2 geoPoint) {
        return (float) GeoDistance.toDegrees(geoPoint.lon);
    }

    /**
     * The Path is transformed in place, so the caller's Path object is altered by this call.
     */
    private static Bitmap renderPath(int size, Path path, int strokeWidth, int strokeColor) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        RectF source = new RectF();
        RectF target = new RectF(canvas.getClipBounds());

        // The insets leave room for the stroke at the edges and, on the bottom and right, for the
        // shadow that is offset 5 pixels right and down; with size 225 and stroke width 7 the box
        // spans 7 to 213 on both axes.
        target.top += strokeWidth;
        target.left += strokeWidth;
        target.bottom -= strokeWidth + 5;
        target.right -= strokeWidth + 5;

        path.computeBounds(source, true);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres the path, so only the x/y ratio produced by
        // projectPoint matters here, not its absolute scale.
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        path.transform(matrix);

        Paint inactivePaint = new Paint();
        inactivePaint.setColor(strokeColor);
        inactivePaint.setStrokeWidth(strokeWidth);
        inactivePaint.setStyle(Paint.Style.STROKE);
        inactivePaint.setShadowLayer(5f, 5, 5, 0x5C000000);
        inactivePaint.setAntiAlias(true);

        canvas.drawPath(path, inactivePaint);
        return bitmap;
    }

    static Bitmap renderRoute(int size, List<Point2> points) {
        return renderRoute(size, points, 7, Color.WHITE);
    }

    static Bitmap renderRoute(int size, List<Point2> points, int strokeWidth, int strokeColor) {
        List<PointF> projectedPoints = new ArrayList<PointF>();
        for (Point2 lonLat : points) {
            projectedPoints.add(new PointF(projectX(lonLat), projectY(lonLat)));
        }
        // An empty list throws IndexOutOfBoundsException at this get(0).
        float minX = projectedPoints.get(0).x;
        float maxX = projectedPoints.get(0).x;
        float minY = projectedPoints.get(0).y;
        float maxY = projectedPoints.get(0).y;

        for (PointF p : projectedPoints) {
            if (p.x < minX)
                minX = p.x;
            if (p.x > maxX)
                maxX = p.x;
            if (p.y < minY)
                minY = p.y;
            if (p.y > maxY)
                maxY = p.y;
        }
        Path path = new Path();

        boolean first = true;
        for (PointF p : projectedPoints) {
            PointF result = projectPoint(p.y, p.x, size, minX, maxX, minY);
            if (first) {
                path.moveTo(result.x, result.y);
                first = false;
            } else {
                path.lineTo(result.x, result.y);
            }
        }
        return renderPath(size, path, strokeWidth, strokeColor);
    }

    private static float toRadians(float degrees) {
        return (float) Math.PI * degrees / 180f;
    }

    // Mercator projection of a point into an image of the given size, relative to the bounding box
    private static PointF projectPoint(float degreesLat, float degreesLng, float size, float minX, float maxX, float minY) {
        float effectiveLatitude = toRadians(minY);
        float lat = toRadians(degreesLat);

        float degreesWidth = maxX - minX;

        // Pixels per radian of longitude: size pixels span degreesWidth degrees, multiplied by 360
        // degrees per turn and divided by 2π radians per turn.
        float scale = ((size / degreesWidth * 360f)) / (float) (2 * Math.PI);

        float top = (float) Math.log((1 + (float) Math.sin(effectiveLatitude)) / (1 - (float) Math.sin(effectiveLatitude))) * (scale / 2f);
        // The Mercator y is ln((1+sin φ)/(1−sin φ))/2 times scale; subtracting top places minY at
        // y = size, and higher latitudes get smaller y, which is further up the image.
        float bottom = size - ((float) Math.log((1 + (float) Math.sin(lat)) / (1 - (float) Math.sin(lat))) * (scale / 2f) - top);

        // x is linear in longitude: with size 225, minX 10 and maxX 11, longitude 10.5 gives
        // 112.5.
        return new PointF(size / degreesWidth * (degreesLng - minX), bottom);
    }
}
