/*
 * Marker interface for character set objects, with no methods beyond its NK_IObject base.
 */
package com.rentatec.nk.iface;

public interface NK_ICharacterSet extends NK_IObject {
}
