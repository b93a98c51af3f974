/*
 * Formats how long ago a date was as a count plus a unit, and keeps shared date formats for the
 * default locale.
 */
package com.jalvizo.imoji.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    public static SimpleDateFormat dayTimeFormat = new SimpleDateFormat("E h:mm a");
    public static SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEE, MMM d, h:mm a");

    public static String formatTimeAgo(Date past) {
        Date now = new Date();
        long millisDiff = now.getTime() - past.getTime();
        String result;
        // Each limit is strict and the division truncates, so exactly 24 hours gives "24h" and 90
        // minutes (5,400,000 ms) gives "1h".
        if (millisDiff > (24 * 60 * 60 * 1000)) {
            result = millisDiff / (24 * 60 * 60 * 1000) + "d";
        } else if (millisDiff > (60 * 60 * 1000)) {
            result = millisDiff / (60 * 60 * 1000) + "h";
        } else if (millisDiff > (60 * 1000)) {
            result = millisDiff / (60 * 1000) + "m";
        } else if (millisDiff / 1000 < 0) {
            result = "now";
        }
        else {
            result = millisDiff / (1000) + "s";
        }
        return result;
    }
}
