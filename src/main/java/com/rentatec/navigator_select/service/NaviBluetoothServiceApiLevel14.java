package com.rentatec.navigator_select.service;

/**
 * The Bluetooth output service for Android 4.0 and later.
 */
public class NaviBluetoothServiceApiLevel14 extends NaviBluetoothService {
}
