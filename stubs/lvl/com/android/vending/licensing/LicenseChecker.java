/*
 * STAND-IN for Google's licence-check library (LVL) and the licence server behind it, neither of
 * which can be had. This licence server always refuses: a check records NOT_LICENSED in the policy
 * and then answers the callback from the policy. a(callback, flag) is the check (the flag is the
 * app's own and is not used here); a() releases the checker.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public static final int NOT_LICENSED = 0x0231;

    private Policy policy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public synchronized void a(LicenseCheckerCallback callback, boolean flag) {
        if (policy == null) {
            return;
        }
        policy.processServerResponse(Policy.LicenseResponse.NOT_LICENSED);
        if (policy.allowAccess()) {
            callback.allow(Policy.LicenseResponse.LICENSED.ordinal());
        } else {
            callback.dontAllow(NOT_LICENSED);
        }
    }

    public synchronized void a() {
        policy = null;
    }
}
