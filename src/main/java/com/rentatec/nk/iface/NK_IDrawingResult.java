/*
 * Result handed to drawingFinished; it declares no methods of its own.
 */
package com.rentatec.nk.iface;

public interface NK_IDrawingResult extends NK_IObject {
}
