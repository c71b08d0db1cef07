/*
 * Reports whether the current time, in the default time zone, is after the end date computed from
 * a menu's first date and cycle length.
 */
package com.ixtador.customerapp.utils;

import com.ixtador.customerapp.datamodel.Menu;

import java.util.Calendar;
import java.util.TimeZone;

public class MenuUtils {

    public static boolean hasMenuExpired(Menu menu) {
        Calendar endDate = DateUtils.calculateEndDate(menu.getMenuFirstDate(), menu.getCycleLength());
        // If no end date can be computed, the menu counts as not expired.
        if (endDate == null) return false;
        Calendar today = Calendar.getInstance(TimeZone
                .getDefault());
        today.setFirstDayOfWeek(Calendar.SATURDAY);
        return today.after(endDate);
    }
}
