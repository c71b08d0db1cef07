/*
 * A stored menu for a school with a first date, a cycle length in weeks, a price flag and update
 * times. isExpired parses the first date and checks whether today lies past the end of the cycle.
 * expire then detaches the menu from every student using it and from the shared preferences before
 * deleting its row.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.preferences.SageSharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.LocalDate;

public class Menu extends SugarRecord {

    long schoolId;
    boolean showPrices;
    String name;
    /**
     * Text in MM/dd/yy form, as isExpired parses it.
     */
    String menuFirstDate;
    int cycleLength;
    long lastUpdate;
    /**
     * Starts at the object's creation time in milliseconds; the setter replaces it.
     */
    long lastUpdateCheck = System.currentTimeMillis();

    public Menu() {}

    /**
     * Leaves schoolId, lastUpdate and all other unlisted fields at their defaults.
     */
    public Menu(String name, boolean showPrices, String menuFirstDate,
                     int cycleLen) {
        this.name = name;
        this.showPrices = showPrices;
        this.menuFirstDate = menuFirstDate;
        this.cycleLength = cycleLen;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowPrices() {
        return this.showPrices;
    }

    public void setShowPrices(boolean b) {
        this.showPrices = b;
    }

    public String getMenuFirstDate() {
        return this.menuFirstDate;
    }

    public void setMenuFirstDate(String startDate) {
        this.menuFirstDate = startDate;
    }

    public int getCycleLength() {
        return this.cycleLength;
    }

    public void setCycleLength(int weeks) {
        this.cycleLength = weeks;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdateCheck() {
        return lastUpdateCheck;
    }

    public void setLastUpdateCheck(long lastUpdateCheck) {
        this.lastUpdateCheck = lastUpdateCheck;
    }

    /**
     * The school must already have an id.
     */
    public static List<Menu> getMenusForSchool(School school) {
        return find(Menu.class, "SCHOOL_ID=?", school.getId().toString());
    }

    public boolean isExpired() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        java.util.Date d;
        try {
            d = sdf.parse(getMenuFirstDate());
            LocalDate firstDate = LocalDate.fromDateFields(d);
            LocalDate currentDate = LocalDate.now();
            // Expired only strictly after the first date plus cycleLength weeks. With a 4-week
            // cycle the menu is still current on day 28 after the first date and expired from day
            // 29.
            return currentDate.isAfter(firstDate.plusWeeks(getCycleLength()));
        } catch (ParseException e) {
            SageLog.e("DateUtils: " + e.getMessage());
        }
        return false;
    }

    public void expire(SageSharedPreferences sagePrefs) {
        // Students are reset and saved before the row is deleted, so none keeps this menu's id.
        // The preference is set to -1 whether or not it named this menu.
        List<Student> studentsUsingMenu = Student.find(Student.class, "PREFERRED_MENU_ID=?", getId().toString());
        for (Student student : studentsUsingMenu) {
            student.setPreferredMenuId(-1l);
            student.save();
        }
        sagePrefs.setPreferredMenuId(-1);
        sagePrefs.commit();
        delete();
    }
}
