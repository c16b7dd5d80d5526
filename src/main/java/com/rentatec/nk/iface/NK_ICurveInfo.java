/*
 * Curve information object that declares no methods of its own beyond NK_IObject.
 */
package com.rentatec.nk.iface;

public interface NK_ICurveInfo extends NK_IObject {
}
