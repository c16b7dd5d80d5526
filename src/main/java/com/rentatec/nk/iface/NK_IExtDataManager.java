/*
 * External data manager object with no methods beyond its NK_IObject base.
 */
package com.rentatec.nk.iface;

public interface NK_IExtDataManager extends NK_IObject {
}
