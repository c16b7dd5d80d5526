package com.rentatec.navigator_select.util;

import java.util.Locale;

/**
 * Reads a stored language selection such as "de", "en_US" or "pt-BR".
 */
public class LocaleParser {

    public static Locale parse(String language) {
        String[] parts = language.trim().split("[_-]");
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
