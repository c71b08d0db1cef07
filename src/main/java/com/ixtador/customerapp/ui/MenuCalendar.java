/*
 * Connects the menu screen's calendar widget to the MenuController. Each date change updates the
 * toolbar title, is stored as month, day and year, and is then reported to the controller. The
 * three date fields are static, so the last picked date outlives this object and is shared by
 * later instances until finish resets them to -1.
 */
package com.ixtador.customerapp.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.calendarview.CalendarView;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.controller.menu.MenuController;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class MenuCalendar implements CalendarView.OnDateChangedListener {
    /**
     * -1 in each field means no date has been picked since the last finish.
     */
    private static int mDay = -1;
    private static int mMonth = -1;
    private static int mYear = -1;

    private TextView mCalendarMonthTitle;
    private CalendarView mCalendarView;
    private boolean mCalendarClosed = false;
    private boolean mCalendarLocked = false;
    private MenuController mController;
    private ImageView mDropDownBtn;

    public void onCreate(MenuController controller) {
        mController = controller;

        mDropDownBtn = (ImageView) mController.getActivity().findViewById(R.id.drop_down_btn);

        mCalendarMonthTitle = (TextView) mController.getActivity().findViewById(R.id.toolbar_title);

        mCalendarView = (CalendarView) mController.getActivity().findViewById(R.id.calendar_view);
        // Without a calendar view in the layout no listener is set, so the stored date keeps its
        // old value.
        if (mCalendarView != null) {
            mCalendarView.setOnDateChangedListener(this);
        }

        initialize();
    }

    public void finish() {
        mDay = mMonth = mYear = -1;
    }

    @Override public void onDateChanged(LocalDate date) {
        String title = mCalendarView.getTitle();
        // A null title is shown as empty text.
        mCalendarMonthTitle.setText(title != null ? title : "");

        // Joda months run 1 to 12, so March 14 stores mMonth 3 and mDay 14; the fields are set
        // before the controller is notified, so getMonthDayYear already returns the new date.
        mMonth = date.getMonthOfYear();
        mDay = date.getDayOfMonth();
        mYear = date.getYear();

        // NOTIFY CALENDAR DAY HAS CHANGED
        mController.calendarDayChanged();
    }

    // PRIVATE METHODS

    private void
    initialize() {
        // GET START AND END DATES OF THE PREFERRED MENU PERIOD, IF ANY
        Menu menu = mController.getPreferredMenu();

        Date startDate = null;
        Date endDate = null;

        if (menu != null) {
            // The start date comes from the preferred menu's first date, and the end date from
            // that date and the cycle length; each stays null when there is no menu or the helper
            // returns null.
            Calendar calendar = DateUtils.getStartDate(menu.getMenuFirstDate());
            if (calendar != null) {
                startDate = calendar.getTime();
            }

            calendar = DateUtils.calculateEndDate(menu.getMenuFirstDate(), menu.getCycleLength());
            if (calendar != null) {
                endDate = calendar.getTime();
            }
        }
    }

    // GETTER AND SETTER METHODS

    public int[]
    getMonthDayYear() {
        // The order is month, day, year, with -1 entries when no date has been picked.
        return new int[] { mMonth, mDay, mYear };
    }

    public void
    setCalendarLockStatus(boolean locked) {
        mCalendarLocked = locked;
    }
}
