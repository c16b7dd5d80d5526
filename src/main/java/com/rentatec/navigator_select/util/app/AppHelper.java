/*
 * Keeps no state; its constructor, prepare and reset all have empty bodies.
 */
package com.rentatec.navigator_select.util.app;

import com.rentatec.navigator_select.hmi.NaviApp;

public class AppHelper {

	public AppHelper(NaviApp app) {
	}


	public void prepare() {
	}


	public void reset() {
	}

}
