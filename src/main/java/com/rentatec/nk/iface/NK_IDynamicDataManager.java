/*
 * Dynamic data manager object with no methods beyond its NK_IObject base.
 */
package com.rentatec.nk.iface;

public interface NK_IDynamicDataManager extends NK_IObject {
}
