/*
 * STAND-IN for Google's licence-check library (LVL), which no registry serves: the policy that
 * keeps the licence server's last answer in the preferences "com.android.vending.licensing.
 * ServerManagedPolicy" (key "lastResponse", obfuscated) and allows access only after LICENSED.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    private final PreferenceObfuscator preferences;
    private LicenseResponse lastResponse;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        preferences = new PreferenceObfuscator(context.getSharedPreferences(
                "com.android.vending.licensing.ServerManagedPolicy", Context.MODE_PRIVATE), obfuscator);
        lastResponse = LicenseResponse.valueOf(preferences.b("lastResponse", LicenseResponse.RETRY.toString()));
    }

    @Override
    public void processServerResponse(LicenseResponse response) {
        lastResponse = response;
        preferences.putString("lastResponse", response.toString());
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LicenseResponse.LICENSED;
    }
}
