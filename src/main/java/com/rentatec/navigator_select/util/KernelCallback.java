package com.rentatec.navigator_select.util;

/**
 * Receives the kernel loader's outcomes that need the caller's decision: no kernel factory, or a
 * kernel ID that the kernel did not accept (the current one, then the legacy one).
 */
public interface KernelCallback {
	void onFactoryUnavailable();

	void onRegistrationError(int rc);

	void onLegacyRegistrationError(int rc);
}
