/*
 * STAND-IN for Google's licence-check library (LVL), which no registry serves: hides the values a
 * policy stores in the preferences.
 */
package com.android.vending.licensing;

public interface Obfuscator {

    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key) throws ValidationException;

    class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}
