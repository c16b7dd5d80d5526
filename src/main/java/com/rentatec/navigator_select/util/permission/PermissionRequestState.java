package com.rentatec.navigator_select.util.permission;

/**
 * Whether a run-time permission request is waiting for the user's answer.
 */
public class PermissionRequestState {

	private static boolean requestPending;

	public static synchronized void setRequestPending(boolean pending) {
		requestPending = pending;
	}

	public static synchronized boolean isRequestPending() {
		return requestPending;
	}
}
