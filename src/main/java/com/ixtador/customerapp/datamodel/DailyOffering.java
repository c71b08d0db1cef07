/*
 * Menu items of this subtype whose week is 99; getDailyOfferings returns those for a single menu
 * id.
 */
package com.ixtador.customerapp.datamodel;

import java.util.List;

public class DailyOffering extends MenuItem {

    public DailyOffering() {}

    public static List<DailyOffering> getDailyOfferings(long menuId) {
        return DailyOffering.find(DailyOffering.class, "MENU_ID=? AND WEEK=99", Long.toString(menuId));
    }
}
