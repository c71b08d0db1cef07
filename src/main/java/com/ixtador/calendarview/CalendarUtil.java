/*
 * Formats a Joda LocalDate as a display string of month name, day, then year.
 */
package com.ixtador.calendarview;

import org.joda.time.LocalDate;

public class CalendarUtil {

  public static String calendarToString(LocalDate calendar) {
    // getAsText uses the default locale's month name; the day is printed without zero padding.
    return calendar.monthOfYear().getAsText() + " " + calendar.getDayOfMonth() + ", "
        + calendar.getYear();
  }
}
