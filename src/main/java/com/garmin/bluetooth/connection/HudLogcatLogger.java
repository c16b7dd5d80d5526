/*
 * Implements Logger by forwarding to Android's Log at info, error and warning levels. The
 * one-argument methods use the fixed tag HudLogcatLogger, and the two-argument ones pass the
 * caller's tag through.
 */
package com.garmin.bluetooth.connection;

import android.util.Log;

import com.garmin.bluetooth.api.Logger;

public class HudLogcatLogger implements Logger {

	@Override
	public void info(String message) {
		Log.i("HudLogcatLogger", message);
		
	}

	@Override
	public void error(String message) {
		Log.e("HudLogcatLogger", message);
		
	}

	@Override
	public void warning(String message) {
		Log.w("HudLogcatLogger", message);
		
	}

	@Override
	public void info(String tag, String message) {
		Log.i(tag, message);
		
	}

	@Override
	public void error(String tag, String message) {
		Log.e(tag, message);		
	}

	@Override
	public void warning(String tag, String message) {
		Log.w(tag, message);		
	}
}
