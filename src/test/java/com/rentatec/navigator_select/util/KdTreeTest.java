/*
 * Checks KdTree.buildTree and nearest on a small skewed grid and on an empty list. nearest returns
 * a node whose getPoint is the very object from the input list, which assertSame relies on.
 */
package com.rentatec.navigator_select.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garmin.route.geo.Point2;

import org.junit.Test;

import java.util.ArrayList;

public class KdTreeTest {

    @Test
    public void findsTheNearestPointAgainAndAgain() {
        ArrayList<Point2> points = new ArrayList<Point2>();
        for (int lat = 0; lat < 50; lat += 10) {
            for (int lon = 0; lon < 50; lon += 10) {
                // Five rows of five points, each row shifted east by its row index; for example,
                // row 3 holds lon 3, 13, 23, 33 and 43.
                points.add(new Point2(lat, lon + lat / 10));
            }
        }
        Point2 target = points.get(17); // (30, 23)
        KdTree.KdNode tree = KdTree.buildTree(points);

        assertSame(target, KdTree.nearest(tree, new Point2(28, 21)).getPoint());
        assertSame(target, KdTree.nearest(tree, new Point2(32, 25)).getPoint());
        // each point is found again from a probe just beside it
        for (Point2 point : points) {
            // The probe is moved 4 in each coordinate, while any two grid points differ by at
            // least 10 in latitude or longitude, so the source point stays the closest.
            Point2 probe = new Point2(point.lat + 4, point.lon - 4);
            assertSame(point, KdTree.nearest(tree, probe).getPoint());
        }
    }

    @Test
    public void anEmptyTreeHasNoNearestPoint() {
        // A tree built from no points gives null instead of a node.
        assertNull(KdTree.nearest(KdTree.buildTree(new ArrayList<Point2>()), new Point2(1, 1)));
    }
}
