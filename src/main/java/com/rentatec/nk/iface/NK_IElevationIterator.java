/*
 * Elevation iterator object with no methods beyond its NK_IObject base.
 */
package com.rentatec.nk.iface;

public interface NK_IElevationIterator extends NK_IObject {
}
