/*
 * STAND-IN for Google's licence-check library (LVL), which no registry serves: the policy that
 * turns a licence server's answer into allowed or not.
 */
package com.android.vending.licensing;

public interface Policy {

    enum LicenseResponse {
        LICENSED, NOT_LICENSED, RETRY
    }

    void processServerResponse(LicenseResponse response);

    boolean allowAccess();
}
