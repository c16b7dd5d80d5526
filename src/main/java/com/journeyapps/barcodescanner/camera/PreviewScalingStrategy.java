package com.journeyapps.barcodescanner.camera;

import android.graphics.Rect;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Takes a list of available preview sizes and orders them by a scale computed relative to the viewfinder size.
 */
public abstract class PreviewScalingStrategy {
    private static final String TAG = PreviewScalingStrategy.class.getSimpleName();

    /**
     * Selects the best preview size from a list of available preview sizes, based on the
     * viewfinder size.
     *
     * @param availableSizes   List of available sizes
     * @param surfaceSize size of the viewfinder
     * @return The best available size.
     */
    public com.journeyapps.barcodescanner.Size getBestPreviewSize(List<com.journeyapps.barcodescanner.Size> availableSizes,
            com.journeyapps.barcodescanner.Size surfaceSize) {

        List<com.journeyapps.barcodescanner.Size> sizes = getBestPreviewOrder(availableSizes, surfaceSize);

        Log.i(TAG, "Viewfinder size: " + surfaceSize);
        Log.i(TAG, "Preview in order of preference: " + sizes);

        // get(0) throws when the list is empty. With a null surfaceSize the list is not sorted, so
        // the first entry as given is returned.
        com.journeyapps.barcodescanner.Size bestFit = sizes.get(0);
        return bestFit;
    }

    public List<com.journeyapps.barcodescanner.Size> getBestPreviewOrder(List<com.journeyapps.barcodescanner.Size> availableSizes,
            final com.journeyapps.barcodescanner.Size surfaceSize) {
        // Without a viewfinder size there is nothing to score against, so the list comes back in
        // its original order.
        if (surfaceSize == null) {
            return availableSizes;
        }
        // This sorts the caller's list in place and returns the same list, so the list passed in
        // must be modifiable.
        Collections.sort(availableSizes, new Comparator<com.journeyapps.barcodescanner.Size>() {
            @Override
            public int compare(com.journeyapps.barcodescanner.Size first, com.journeyapps.barcodescanner.Size second) {
                float aScale = PreviewScalingStrategy.this.getScore(first, surfaceSize);
                float bScale = PreviewScalingStrategy.this.getScore(second, surfaceSize);
                // The arguments are swapped so that higher scores come first.
                return Float.compare(bScale, aScale);
            }
        });
        return availableSizes;
    }

    /**
     * Computes the scale of a preview size relative to a surface size; higher values are preferred.
     *
     * @param previewSize  size of preview
     * @param surfaceSize size of surface
     * @return scale of the preview relative to the surface
     */
    protected float getScore(com.journeyapps.barcodescanner.Size previewSize, com.journeyapps.barcodescanner.Size surfaceSize) {
        // This default gives every size the same score. Because Collections.sort is stable, the
        // input order is kept.
        return 0.5f;
    }

    /**
     * Provides the rectangle to frame the scanning area and cropping the preview.
     */
    public abstract Rect scalePreview(com.journeyapps.barcodescanner.Size previewSize,
            com.journeyapps.barcodescanner.Size viewfinderSize);
}
