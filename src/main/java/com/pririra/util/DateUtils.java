/*
 * Converts a year, a 1-based month and a day to epoch milliseconds at midnight in the default time
 * zone.
 */
package com.pririra.util;

import java.util.Calendar;
import java.util.Locale;

public abstract class DateUtils {
    public static long toMillis(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance(Locale.KOREA);
        c.set(year, month - 1, dayOfMonth, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

}
