/*
 * A stored entry that puts one menu item into a student's plan, keyed by the item's row id rather
 * than its recipe. The finders return a single entry, all of a student's entries, or the
 * referenced item.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

import java.util.List;

public class PlanMenuItem extends SugarRecord {

    long menuItemId;

    /**
     * -1 until set.
     */
    long studentId = -1;

    public long getStudentId() {
        return studentId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public long getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(long menuItemId) {
        this.menuItemId = menuItemId;
    }

    /**
     * Returns the first match or null; duplicate entries for the same pair are not detected.
     */
    public static PlanMenuItem getPlanMenuItem(long menuItemId, long studentId) {
        List<PlanMenuItem> planItems = PlanMenuItem.find(PlanMenuItem.class, "MENU_ITEM_ID=? AND STUDENT_ID=?",
                String.valueOf(menuItemId), String.valueOf(studentId));

        if (planItems.size() > 0) {
            return planItems.get(0);
        } else {
            return null;
        }
    }

    public static List<PlanMenuItem> getPlanMenuItems(long studentId) {
        return PlanMenuItem.find(PlanMenuItem.class, "STUDENT_ID=?", String.valueOf(studentId));
    }

    /**
     * Looks the item up by row id and returns null when no item row has that id.
     */
    public MenuItem getMenuItem() {
        List<MenuItem> menuItems = MenuItem.find(MenuItem.class, "ID=?", String.valueOf(menuItemId));
        if (menuItems.size() > 0) {
            return menuItems.get(0);
        } else {
            return null;
        }
    }

}
