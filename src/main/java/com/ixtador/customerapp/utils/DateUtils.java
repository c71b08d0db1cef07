package com.ixtador.customerapp.utils;

import com.ixtador.customerapp.SageLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Menu dates: a menu's first date is "MM/dd/yy" and starts week 1 of its cycle. A Sage day runs
 * from 1 for Monday to 7 for Sunday, and Sage weeks start on Monday.
 */
public class DateUtils {

    /**
     * Two-digit years are placed within 80 years before and 20 after the moment of parsing. The
     * parser is lenient, so out-of-range fields roll over instead of failing.
     */
    private static final String MENU_DATE_FORMAT = "MM/dd/yy";

    /**
     * The menu's first date at midnight, or null when it can't be parsed.
     */
    public static Calendar getStartDate(String menuFirstDate) {
        Date date = parse(menuFirstDate);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // Midnight in the default time zone.
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The end of the last day of the cycle, cycleLength weeks after the first date (as
     * Menu.isExpired counts it), or null when the first date can't be parsed.
     */
    public static Calendar calculateEndDate(String menuFirstDate, int cycleLength) {
        Calendar calendar = getStartDate(menuFirstDate);
        if (calendar == null) {
            return null;
        }
        // Example: cycleLength 2 adds 14 days, so a first date on a Monday ends at 23:59:59.999 on
        // the Monday two weeks later.
        calendar.add(Calendar.DAY_OF_MONTH, cycleLength * 7);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    public static int convertDayToSageDay(Calendar calendar) {
        // Calendar's DAY_OF_WEEK starts at 1 for Sunday, so the date goes through Joda instead.
        return convertDayToSageDay(new DateTime(calendar.getTimeInMillis()));
    }

    public static int convertDayToSageDay(DateTime dateTime) {
        // Joda uses ISO days, 1 for Monday to 7 for Sunday, which already matches the Sage day.
        return dateTime.getDayOfWeek();
    }

    /**
     * The 1-based cycle week of a date (month 0-based as in java.util.Calendar), counted in
     * Monday-to-Sunday weeks from the week holding the menu's first date; -1 when the first date
     * can't be parsed.
     */
    public static int getWeekForDate(String menuFirstDate, int month, int day, int year) {
        // Joda months are 1-based. The date is midnight in the default zone.
        return getWeekForDate(menuFirstDate, new DateTime(year, month + 1, day, 0, 0));
    }

    public static int getWeekForDate(String menuFirstDate, DateTime date) {
        Date firstDate = parse(menuFirstDate);
        if (firstDate == null) {
            return -1;
        }
        // Moves back to the Monday of the same week, for example two days back from a Wednesday.
        // That Monday then starts week 1.
        LocalDate firstMonday = LocalDate.fromDateFields(firstDate).withDayOfWeek(DateTimeConstants.MONDAY);
        int days = Days.daysBetween(firstMonday, date.toLocalDate()).getDays();
        // floorDiv keeps dates before the first Monday out of week 1: -1 days gives week 0. From a
        // Wednesday first date, the next Monday is 7 days on and gives week 2.
        return Math.floorDiv(days, 7) + 1;
    }

    private static Date parse(String menuFirstDate) {
        if (menuFirstDate == null) {
            return null;
        }
        try {
            // A new formatter per call keeps SimpleDateFormat's mutable state out of shared use.
            return new SimpleDateFormat(MENU_DATE_FORMAT).parse(menuFirstDate);
        } catch (ParseException e) {
            // Failure is only logged. Callers turn the null into null or -1.
            SageLog.e("DateUtils: " + e.getMessage());
        }
        return null;
    }
}
