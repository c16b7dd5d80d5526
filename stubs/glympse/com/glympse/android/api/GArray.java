/*
 * STAND-IN for the Glympse SDK (see GGlympse): a read-only list.
 */
package com.glympse.android.api;

public interface GArray<T> {
    int length();
}
