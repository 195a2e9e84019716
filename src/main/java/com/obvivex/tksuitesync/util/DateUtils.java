/*
 * Parses timestamps and formats dates and durations, creating a new SimpleDateFormat on each call
 * with the default locale and time zone. dateFromDate replaces today's and yesterday's dates with
 * fixed words.
 */
package com.obvivex.tksuitesync.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static Date fromString(final String dateStr){
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        // When the string does not match the pattern, this parse overload returns null instead of
        // throwing.
        return dateFormat.parse(dateStr, position);
    }

    public static String timeFromDate(final Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    private static boolean isDaysFromToday(final Date date, int daysFromToday) {
        final Calendar todayTime = Calendar.getInstance();
        // Calendar.add rolls across year boundaries, so an offset of -1 on a year's first day
        // lands on the previous year's last day, and the year plus day-of-year comparison still
        // holds.
        todayTime.add(Calendar.DAY_OF_YEAR, daysFromToday);

        Calendar compareTime = Calendar.getInstance();
        compareTime.setTime(date);

        return (todayTime.get(Calendar.YEAR) == compareTime.get(Calendar.YEAR))
                && (todayTime.get(Calendar.DAY_OF_YEAR) == compareTime.get(Calendar.DAY_OF_YEAR));
    }

    private static boolean isYesterday(final Date date) {
        return isDaysFromToday(date, -1);
    }

    private static boolean isToday(final Date date) {
        return isDaysFromToday(date, 0);
    }

    public static String dateFromDate(final Date date){
        if(DateUtils.isToday(date))
            return "Heute";

        if(DateUtils.isYesterday(date))
            return "Gestern";

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
        return dateFormat.format(date);
    }

    public static String secondsToTime(final long seconds){
        // For example, 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 5 seconds,
        // printed as "01:02:05".
        int sInt = (int) seconds;
        int hours = sInt / (60 * 60);
        int minutes = (sInt - (hours * 60 * 60)) / 60;
        int seconds2 = sInt - (hours * 60 * 60) - (minutes * 60);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds2);
    }
}
