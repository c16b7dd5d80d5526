/*
 * STAND-IN for Google's licence-check library (LVL, com.android.vending.licensing), which no
 * registry serves. The answer a licence check gives to the app.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);
}
