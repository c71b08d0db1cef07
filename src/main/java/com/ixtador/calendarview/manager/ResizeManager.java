package com.ixtador.calendarview.manager;

import com.ixtador.calendarview.ui.CalendarLayout;

/**
 * Holds the calendar layout whose size changes between the month and the week state.
 */
public class ResizeManager {

	/**
	 * Set once at construction; callers change the layout's size through getCalendarLayout.
	 */
	private final CalendarLayout mCalendarLayout;

	public ResizeManager(CalendarLayout calendarLayout) {
		mCalendarLayout = calendarLayout;
	}

	public CalendarLayout getCalendarLayout() {
		return mCalendarLayout;
	}
}
