package com.journeyapps.barcodescanner.a;

/**
 * Receives preview data or preview errors.
 */
public interface k {
    /**
     * Called with preview data.
     *
     * @param data preview data
     */
    void a(com.journeyapps.barcodescanner.SourceData data);

    /**
     * Called if the preview fails.
     *
     * @param e exception
     */
    void a(Exception e);
}
