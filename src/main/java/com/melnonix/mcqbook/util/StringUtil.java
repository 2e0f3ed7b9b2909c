/*
 * Trims text and strips control whitespace from it, and stamps today's date as yyyyMMdd.
 */
package com.melnonix.mcqbook.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class StringUtil {

    public static String sanitise(String text) {
        // Removed characters are not replaced, so "a\tb" becomes "ab".
        return text.trim().replaceAll("[\\n\\t\\r]", "");
    }

    public static String getDatestamp() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(new Date());
    }
}
