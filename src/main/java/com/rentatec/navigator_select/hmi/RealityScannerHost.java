package com.rentatec.navigator_select.hmi;

import com.rentatec.nk.iface.NK_IPosition;

/**
 * The screen an OrientationListener reports to: it starts the reality scanner when the device is
 * held upright at low speed and turns the compass.
 */
interface RealityScannerHost {

	boolean isRealityScannerActivated();

	boolean isPositionAvailable();

	boolean isRealityScannerStarted();

	boolean isSupportedDevice();

	NK_IPosition getCurrentPosition();

	double getRealityScannerActivationSpeedLimit();

	void unregisterListener(OrientationListener listener);

	void onRealityScannerStarter(boolean b);

	boolean isPedestrian();

	boolean isPwtActive();

	int getDevOrientation();

	void updatePowerToolsMapView(float degree);

	void rotateCompass(float degCompass);
}
