package com.ixtador.calendarview;

import java.util.Calendar;
import java.util.LinkedList;

import org.joda.time.LocalDate;

public class Month {

  private LocalDate mMonth;
  private LinkedList<Week> mWeeks;

  private Month(LocalDate calendar) {
    mMonth = calendar;
  }

  /**
   * Gets the month for the current date
   * @param calendar the calendar onto which to base the Month class
   * @return Month object for given calendar
   */
  public static Month getMonthForCalendar(LocalDate calendar) {
    // Copy as to not change the calendar that is passed in.
    LocalDate copy = new LocalDate(calendar.getYear(),
                                    calendar.getMonthOfYear(),
                                    calendar.getDayOfMonth());
    // Normalised to the first of the month, so toLocalDate always returns day 1.
    copy = copy.dayOfMonth().setCopy(1);
    Month month = new Month(copy);

    LinkedList<Week> weeks = new LinkedList<>();
    int numWeeks = month.getNumOfWeeksInMonth();

    for (int i = 0; i < numWeeks; i++) {
      LocalDate tmp = new LocalDate(copy.getYear(), copy.getMonthOfYear(), copy.getDayOfMonth());
      // Each week is anchored at the first of the month plus i weeks, which lands in a distinct
      // Sunday-to-Saturday row.
      tmp = tmp.plusWeeks(i);

      // If that step leaves the month, the week is anchored on the month's last day instead so it
      // still belongs to this month.
      if (tmp.getMonthOfYear() != copy.getMonthOfYear()) {
        tmp = new LocalDate(copy.getYear(), copy.getMonthOfYear(), copy.getDayOfMonth());
        tmp = tmp.dayOfMonth().setCopy(copy.dayOfMonth().getMaximumValue());
      }
      weeks.add(new Week(tmp, i));
    }
    month.setWeeks(weeks);
    return month;
  }

  /**
   * Gets the number of weeks in the month
   * @return number of weeks in the month
   */
  public int getNumOfWeeksInMonth() {
    // Once weeks are set, their count is used so later calls stay consistent with the list.
    if (mWeeks != null) {
      return mWeeks.size();
    }

    // Iterate through each day of the month and count every Sunday after
    // the first day as the start of a new week.

    java.util.Calendar tmpCal = java.util.Calendar.getInstance();
    // java.util.Calendar months are zero-based, while Joda's start at 1.
    tmpCal.set(mMonth.getYear(), mMonth.getMonthOfYear() - 1, 1);  // Set the Month to iterate over

    int numWeeks = 1;
    int numDays = tmpCal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);

    for (int i = 0; i < numDays; i++) {
      tmpCal.set(java.util.Calendar.DAY_OF_MONTH, i + 1);
      // Each Sunday after day 1 begins a new row. A 31-day month starting on Saturday gives 6
      // weeks.
      if (tmpCal.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY) {
        if (i > 0) numWeeks++;
      }
    }
    return numWeeks;
  }

  /**
   * Get the Month object that represents the month minus 1.
   * @return the previous month
   */
  public Month minusOne() {
    LocalDate copy = new LocalDate(mMonth.getYear(), mMonth.getMonthOfYear(), mMonth.getDayOfMonth());
    // If it is January, then go back to December of last year
    if (copy.getMonthOfYear() == 1) {
      // Going to December and back one year equals minusMonths(1); the branch just spells out the
      // year change.
      copy = copy.withMonthOfYear(12).minusYears(1);
      return getMonthForCalendar(copy);
    } else {
      copy = copy.minusMonths(1);
      return getMonthForCalendar(copy);
    }
  }

  /**
   * Get the Month object that represents the month plus 1.
   * @return the next month
   */
  public Month plusOne() {
    LocalDate copy = new LocalDate(mMonth.getYear(), mMonth.getMonthOfYear(), mMonth.getDayOfMonth());
    // If it is December, then go to January of next year
    if (copy.getMonthOfYear() == 12) {
      copy = copy.withMonthOfYear(1).plusYears(1);
      return getMonthForCalendar(copy);
    } else {
      copy = copy.plusMonths(1);
      return getMonthForCalendar(copy);
    }
  }

  /**
   * Sets a list of weeks in this month
   * @param list list of Week objects
   */
  public void setWeeks(LinkedList<Week> list) {
    mWeeks = list;
  }

  /**
   * Get a list of weeks for this month
   * @return list of Week objects for this month
   */
  public LinkedList<Week> getWeeks() {
    return mWeeks;
  }

  /**
   * Get the selected week number for the month
   * @return number of the week that is selected
   */
  public int getSelectedWeekOfMonth() {
    int len = getNumOfWeeksInMonth();
    for (int i = 0; i < len; i++) {
      Week w = this.getWeeks().get(i);
      if (w.isSelected()) {
        return i;
      }
    }
    // Returns week 0 when no week is selected, so callers always get a valid index.
    return 0;
  }

  /**
   * Determines if the week is a week in this month
   * @param week the week to compare against
   * @return true if it is, false otherwise
   */
  public boolean containsWeek(Week week) {
    // Uses Week's equals, which is not overridden here, so only the same instance matches.
    return getWeeks().contains(week);
  }

  public LocalDate toLocalDate() {
      return mMonth;
  }
}
