package com.rentatec.navigator_select.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date parsing for the licence checks: the licence server's expiration dates and the HTTP "Date"
 * header that the server time is read from.
 */
public class PermissionChecker2 {

    /**
     * Returns the time in ms, or 0 when the text is empty or cannot be parsed. An expiration
     * date is "yyyy-MM-dd"; otherwise the text is an HTTP date (RFC 1123).
     */
    public static long parseDate(String text, boolean expirationDate) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        SimpleDateFormat format = expirationDate ? new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                : new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        try {
            return format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
