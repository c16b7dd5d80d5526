/*
 * STAND-IN for the Base64 helper of Google's licence-check library (LVL), which no registry
 * serves. The encoding itself is handed on to the platform's android.util.Base64, on one line.
 */
package com.android.vending.licensing.util;

public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
