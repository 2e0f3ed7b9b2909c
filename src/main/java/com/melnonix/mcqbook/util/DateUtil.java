/*
 * Converts between Date and text. toDate(String) parses the fixed pattern yyyy-MM-dd HH:mm:ss
 * through one SimpleDateFormat shared via the singleton. The other three methods render a date for
 * display with Android's DateFormat.
 */
package com.melnonix.mcqbook.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final DateUtil instance = new DateUtil();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DateUtil() {

    }

    public Date toDate(String string) throws Exception {

        return format.parse(string);
    }

    public String toDateTime(Date date) {
        return DateFormat.format("d MMM, yyyy h:mm a", date).toString();
    }

    public String toDate(Date date) {
        return DateFormat.format("d MMM, yyyy", date).toString();
    }

    public String toTime(Date date) {
        return DateFormat.format("h:mm a", date).toString();
    }
}
