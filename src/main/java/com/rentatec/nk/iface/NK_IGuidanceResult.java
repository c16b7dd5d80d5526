/*
 * Result passed to guidanceStopped, with no methods beyond NK_IObject.
 */
package com.rentatec.nk.iface;

public interface NK_IGuidanceResult extends NK_IObject {
}
