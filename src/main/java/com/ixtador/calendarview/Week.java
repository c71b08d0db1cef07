package com.ixtador.calendarview;

import java.util.LinkedList;

import org.joda.time.LocalDate;

public class Week {

    private final LocalDate mWeek;
    private final int mIndexInMonth;

    // Whether or not this week is the one that is currently selected
    private boolean mSelected = false;
    private int mSelectedDayIndex = 0;


    public Week(LocalDate calendar, int index) {
      mWeek = calendar;
      mIndexInMonth = index;
    }

    /**
     * Gets a list of days that are in this week. You may get something like:
     * [29, 30, 1, 2, 3, 4, 5]
     * @return LinkedList of integers corresponding to the days
     */
    public LinkedList<Integer> getDays() {
      LinkedList<Integer> days = new LinkedList<>();

      LocalDate weekTmp = new LocalDate(mWeek.getYear(), mWeek.getMonthOfYear(), mWeek.getDayOfMonth());

      // In Joda, Sunday is day 7, so this walks back to the Sunday that starts the row.
      while (weekTmp.getDayOfWeek() != 7) {
        weekTmp = weekTmp.minusDays(1);
      }

      for (int i = 0; i < 7; i++) {
        if (i != 0) {
          weekTmp = weekTmp.plusDays(1);
        }
        // Only day numbers are kept, so days from the neighbouring month look like small or large
        // numbers, e.g. [29, 30, 1, ...].
        days.add(weekTmp.getDayOfMonth());
      }
      return days;
    }

    /**
     * Sets whether or not this week is selected.
     * @param selected true if this week is selected, false otherwise
     */
    public void setSelected(boolean selected) {
      mSelected = selected;
    }

    public boolean isSelected() {
      return mSelected;
    }

    /**
     * Sets the index of which day is selected in the list.
     * The list looks like:
     * [29, 30, 1, 2, 3, 4, 5]
     * with index 0-6
     * @param index the index of the selected Day
     */
    public void setSelectedDayIndex(int index) {
      mSelectedDayIndex = index;
    }

    public int getSelectedDayIndex() {
      return mSelectedDayIndex;
    }

    public Week minusOne() {
      int year = mWeek.getYear();
      int month = mWeek.getMonthOfYear();
      int day = mWeek.getDayOfMonth();

      LocalDate weekminus1 = new LocalDate(year, month, day);
      if (weekminus1.getWeekOfWeekyear() == 0) {
        weekminus1 = weekminus1.minusYears(1);
        weekminus1 = weekminus1.weekOfWeekyear().setCopy(weekminus1.weekOfWeekyear().getMaximumValue());
      } else {
        weekminus1 = weekminus1.minusWeeks(1);
      }

      int index = mIndexInMonth;
      if (mIndexInMonth == 0) {
        Month monthTmp = Month.getMonthForCalendar(weekminus1);
        // In the first week of a month, stepping back lands in the last week of the previous
        // month, so the index becomes that month's week count minus one.
        index = monthTmp.getNumOfWeeksInMonth();
      }
      return new Week(weekminus1, index - 1);
    }

    public Week plusOne() {
      int year = mWeek.getYear();
      int month = mWeek.getMonthOfYear();
      int day = mWeek.getDayOfMonth();

      LocalDate weekplus1 = new LocalDate(year, month, day);
      weekplus1 = weekplus1.plusWeeks(1);

      int index = mIndexInMonth;
      // After the last week of the month, the index wraps to 0 for the first week of the next
      // month, or to 1 when this row already holds the next month's first days.
      if (mIndexInMonth == getMonth().getNumOfWeeksInMonth() - 1) {
        index = getDays().getLast() <= 7 ? 1 : 0;
      } else {
        index = mIndexInMonth + 1;
      }
      return new Week(weekplus1, index);
    }


    public Month getMonth() {
      return Month.getMonthForCalendar(mWeek);
    }

    /**
     * Gets the actual selected date which will
     * provide a month, day, and year.
     * @return Date object
     */
    public LocalDate getDateForSelectedDay() {
      int year = mWeek.getYear();
      int month = mWeek.getMonthOfYear();
      int day = mWeek.getDayOfMonth();

      LocalDate tmp = new LocalDate(year, month, day);
      LinkedList<Integer> days = getDays();
      int selectedIndex = getSelectedDayIndex();
      int dayOfMonth = days.get(selectedIndex);

      // A first week's day above 7 can only belong to the previous month's tail.
      if (getIndexInMonth() == 0 && (dayOfMonth > 7)) {
        tmp = tmp.minusMonths(1);
        // Calls setCopy after moving the month so the day comes from that month's range.
        tmp = tmp.dayOfMonth().setCopy(dayOfMonth);
      } else if((getIndexInMonth()) == getMonth().getNumOfWeeksInMonth() - 1 && (dayOfMonth <= 7)) {
        tmp = tmp.plusMonths(1);
        tmp = tmp.dayOfMonth().setCopy(dayOfMonth);
      } else {
        tmp = tmp.dayOfMonth().setCopy(days.get(selectedIndex));
      }
      return tmp;
    }

    public int getIndexInMonth() {
        return mIndexInMonth;
    }
}
