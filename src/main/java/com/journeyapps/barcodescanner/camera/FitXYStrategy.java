package com.journeyapps.barcodescanner.camera;

import android.graphics.Rect;

/**
 * Scaling strategy that prefers preview sizes close to the viewfinder size and aspect ratio.
 * The framing rect covers the whole second size.
 */
public class FitXYStrategy extends PreviewScalingStrategy {
    private static final String TAG = FitXYStrategy.class.getSimpleName();

    // Returns the reciprocal for values below one, so that ratios are always >= 1.
    private static float absRatio(float value) {
        return value < 1F ? 1F / value : value;
    }

    @Override
    protected float getScore(com.journeyapps.barcodescanner.Size preview, com.journeyapps.barcodescanner.Size viewfinder) {
        float scale;
        // A preview with a zero or negative side scores 0, so it sorts behind every usable size.
        // This check also keeps those sizes out of the divisions below.
        if (preview.width <= 0 || preview.height <= 0) {
            scale = 0f;
        } else {
            float scaleHorizontal = preview.width * 1.0f / viewfinder.width;
            scaleHorizontal = absRatio(scaleHorizontal);
            float scaleVertical = preview.height * 1.0f / viewfinder.height;
            scaleVertical = absRatio(scaleVertical);
            // Each axis ratio is at least 1, so the score is at most 1, and it is exactly 1 only
            // when the sizes match. Example: a 1280x720 preview on a 640x360 viewfinder scores
            // 1/2/2 = 0.25.
            scale = 1.0f / scaleHorizontal / scaleVertical;

            // Strongly penalize a different aspect ratio.
            float aspectScale = preview.width * 1.0f / preview.height / (viewfinder.width * 1.0f / viewfinder.height);
            aspectScale = absRatio(aspectScale);
            // The aspect mismatch counts cubed. An aspect ratio off by 1.5 divides the score by
            // 3.375.
            scale = scale * (1.0f / aspectScale / aspectScale / aspectScale);
        }
        return scale;
    }

    @Override
    public Rect scalePreview(com.journeyapps.barcodescanner.Size previewSize, com.journeyapps.barcodescanner.Size viewfinderSize) {
        return new Rect(0, 0, viewfinderSize.width, viewfinderSize.height);
    }
}
