package com.journeyapps.barcodescanner.camera;

/**
 * Receives preview data or preview errors.
 */
public interface PreviewCallback {
    /**
     * Called with preview data.
     *
     * @param data preview data
     */
    void onPreview(com.journeyapps.barcodescanner.SourceData data);

    /**
     * Called if the preview fails.
     *
     * @param e exception
     */
    void onPreviewError(Exception e);
}
