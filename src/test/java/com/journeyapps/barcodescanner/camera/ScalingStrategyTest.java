/*
 * Checks how FitXYStrategy orders and picks camera preview sizes against a viewfinder size,
 * running under Robolectric so android.graphics.Rect works.
 */
package com.journeyapps.barcodescanner.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScalingStrategyTest {

    private static List<Size> sizes(Size... s) {
        return new ArrayList<Size>(Arrays.asList(s));
    }

    @Test
    public void prefersTheSizeClosestInScaleAndAspect() {
        Size viewfinder = new Size(640, 360);
        Size exact = new Size(640, 360);
        Size doubled = new Size(1280, 720);
        Size square = new Size(640, 640);
        Size broken = new Size(0, 480);

        // The input is shuffled; the expected order is the exact match, then the same aspect at
        // twice the scale, then the same width in a square aspect, and the zero-width size last.
        List<Size> ordered = new FitXYStrategy().getBestPreviewOrder(sizes(broken, square, doubled, exact), viewfinder);

        assertEquals(Arrays.asList(exact, doubled, square, broken), ordered);
        assertEquals(exact, new FitXYStrategy().getBestPreviewSize(sizes(doubled, exact), viewfinder));
        // scalePreview maps the 1280x720 preview onto the whole 640x360 viewfinder rectangle,
        // starting at the origin.
        assertEquals(new Rect(0, 0, 640, 360), new FitXYStrategy().scalePreview(doubled, viewfinder));
    }

    @Test
    public void withoutViewfinderTheGivenOrderStays() {
        Size first = new Size(1280, 720);
        Size second = new Size(640, 360);
        // With a null viewfinder nothing is ranked, and the first size of the list is returned as
        // given.
        assertEquals(first, new FitXYStrategy().getBestPreviewSize(sizes(first, second), null));
    }
}
