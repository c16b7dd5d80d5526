package com.rentatec.navigator_select.hmi;

import com.rentatec.nk.iface.NK_IPosition;

/**
 * The map screen as the OrientationListener sees it: it starts the reality scanner and turns the
 * compass.
 */
public interface RealityScannerHost {

    boolean isRealityScannerActivated();

    boolean isPositionAvailable();

    boolean isSupportedDevice();

    boolean isRealityScannerStarted();

    NK_IPosition getCurrentPosition();

    double getRealityScannerActivationSpeedLimit();

    void onRealityScannerStarter(boolean started);

    void unregisterListener(OrientationListener listener);

    boolean isPedestrian();

    boolean isPwtActive();

    int getDevOrientation();

    void updatePowerToolsMapView(float degree);

    void rotateCompass(float degree);
}
