package com.garrano.api.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * The start (00:00:00.000, local time) of the day of the date.
     */
    public static Date getDayOfDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
