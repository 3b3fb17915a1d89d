package com.jalvibex.library.util;

import java.util.Calendar;

public final class DateUtils {
    private DateUtils() {
    }

    /**
     * The epoch milliseconds of a local date and time. month is zero-based, as in Calendar.
     */
    public static long toTimestamp(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }
}
