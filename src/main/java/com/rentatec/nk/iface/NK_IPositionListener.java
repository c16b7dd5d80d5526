/*
 * Declares callbacks for position events: each new NK_IPosition, a detected curve and a detected
 * speed camera arrive through separate void methods.
 */
package com.rentatec.nk.iface;

public interface NK_IPositionListener extends NK_IListenerBase {

    public abstract void positionUpdated(NK_IPosition position);

    public abstract void curveDetected(NK_ICurveInfo curveinfo);

    public abstract void speedCameraDetected(NK_ISpeedCamera speedcamera);
}
