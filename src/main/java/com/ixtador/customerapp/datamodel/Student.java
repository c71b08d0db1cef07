/*
 * A Sugar ORM record for a student, with a unique username and party id, and with school and
 * preferred menu stored as ids where -1 means none. save writes the row, then saves the attached
 * allergen profile, recommended items and favorites, then saves the attached school and writes the
 * row again with that school's id. getSchool loads the school by id once and keeps it in the
 * ignored field. getCurrentActiveStudent reads the student id from preferences.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;
import com.ixtador.customerapp.preferences.SageSharedPreferences;

import java.util.List;

public class Student extends SugarRecord {

    String firstName;
    String lastName;

    @Unique
    String username;

    @Unique
    long partyId;

    /**
     * A new student is allowed access until this is set to false.
     */
    boolean allowedAccess = true;

    // State
    long schoolId = -1;
    long preferredMenuId = -1; // negative 1 is sentinel value indicating no preferred menu id

    String userProfileImagePath;

    /**
     * The ignored fields are not columns; they only carry related records for save to write.
     */
    @Ignore
    AllergenProfile allergenProfile;

    @Ignore
    School school;

    @Ignore
    List<MenuItemFavorite> favorites;

    @Ignore
    List<RecommendedItem> recommendedItems;

    public Student() {
    }

    @Override
    public long save() {

        // This first save gives a new student the id that its favorites are stamped with.
        long thisId = super.save();

        // Recommended items are saved as they are; unlike favorites, they get no student id here.
        saveMenuPreferences(allergenProfile, recommendedItems, favorites, thisId);

        // The row is saved a second time because schoolId is only known after school.save. Without
        // that, the stored row would keep the old schoolId. A null school leaves schoolId
        // unchanged.
        if (school != null) {
            school.save();
            schoolId = school.getId();
            super.save();
        }

        // Returns the id from the first save, which is the same row the second save updates.
        return thisId;
    }

    /**
     * Stores an allergen profile with its allergens, recommended items and the favorites of the
     * student with the given id (0 for the signed-in user's own).
     */
    public static void saveMenuPreferences(AllergenProfile allergenProfile, List<RecommendedItem> recommendedItems,
                                           List<MenuItemFavorite> favorites, long studentId) {
        // The profile row is written before its allergens.
        if (allergenProfile != null) {
            allergenProfile.save();
            if (allergenProfile.getAllergenProfileAllergens().size() > 0) {
                for (AllergenProfileAllergen allergen : allergenProfile.getAllergenProfileAllergens()) {
                    allergen.save();
                }
            }
        }

        // Each item's own save runs, which may also store its attached menu item.
        if (recommendedItems != null && recommendedItems.size() > 0) {
            for (RecommendedItem item : recommendedItems) {
                item.save();
            }
        }

        if (favorites != null && favorites.size() > 0) {
            for (MenuItemFavorite fav : favorites) {
                // Every favorite is reassigned to studentId, whatever id it carried before.
                fav.setStudentId(studentId);
                fav.save();
            }
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserProfileImagePath() {
        return userProfileImagePath;
    }

    public void setUserProfileImagePath(String path) {
        this.userProfileImagePath = path;
    }

    public long getPartyId() {
        return partyId;
    }

    public void setPartyId(long partyId) {
        this.partyId = partyId;
    }

    public boolean getAllowedAccess() {
        return this.allowedAccess;
    }

    public void setAllowedAccess(boolean allowedAccessp) {
        this.allowedAccess = allowedAccessp;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public long getPreferredMenuId() {
        return this.preferredMenuId;
    }

    public void setPreferredMenuId(long preferredMenuId) {
        this.preferredMenuId = preferredMenuId;
    }

    /**
     * Returns the full name, not the username. A missing first or last name shows as the text
     * null.
     */
    public String getUserName() {
        return this.getFirstName() + " " + this.getLastName();
    }

    /**
     * Returns the current active student, or null if none exists.
     *
     * @param prefs The preferences to get the active student ID from.
     * @return The current active student.
     */
    public static Student getCurrentActiveStudent(SageSharedPreferences prefs) {
        // Returns null when no student row has the id stored in preferences.
        return SugarRecord.findById(Student.class, prefs.getCurrentActiveChildId());
    }

    public School getSchool() {
        // Once a school is loaded it is cached, so a later setSchoolId does not change what this
        // returns. With schoolId -1 nothing is found, so the lookup runs again on the next call.
        if (school == null) {
            school = SugarRecord.findById(School.class, this.getSchoolId());
        }
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    /**
     * With the -1 sentinel no menu row matches.
     */
    public Menu getPreferredMenu() {
        return SugarRecord.findById(Menu.class, this.getPreferredMenuId());
    }
}
