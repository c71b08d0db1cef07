/*
 * A Sugar ORM record for one school, holding descriptive text fields and feature flags, plus a
 * list of contacts that is saved along with it. save writes the school row first and then gives
 * each attached contact the new school id before saving it. getMenus and getContacts read the
 * child tables by SCHOOL_ID. The static lookups fetch a school by id, by name label, or as the
 * only stored school, and return null unless exactly one row matches.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class School extends SugarRecord {

    String label;
    String name;
    String displayName;
    String state;
    String city;
    String address;
    String logoPath;
    String shortName;
    String nameLabel;
    String nutritionProgram;

    boolean isCollege;
    boolean hasOnlineOrdering;
    boolean hasClassroomOrdering;
    boolean hasOdin;
    boolean hasPerformanceSpotlight;

    /**
     * Ignored, so it is not a column; it only carries contacts for save to write. getContacts
     * reads the contact table instead, so it can differ from this field until save runs.
     */
    @Ignore
    public List<SchoolContact> contacts;

    /**
     * The school is saved first, so its contacts are stamped with the id that save gives it.
     */
    public long save() {
        // The school must be saved first because a new record has no id until this call returns,
        // and each contact needs that id.
        long id = super.save();
        if (contacts != null && contacts.size() > 0) {
            for (SchoolContact contact : contacts) {
                // Any school id a contact already had is overwritten, so moving a contact into
                // this list moves it to this school.
                contact.setSchoolId(this.getId());
                contact.save();
            }
        }

        // Returns the school's own row id; the contact saves do not change it.
        return id;
    }

    public School() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public boolean isCollege() {
        return isCollege;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logo) {
        this.logoPath = logo;
    }

    public String getNameLabel() {
        return nameLabel;
    }

    public void setNameLabel(String nameLabel) {
        this.nameLabel = nameLabel;
    }

    public boolean hasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public void setHasOnlineOrdering(boolean hasOnlineOrdering) {
        this.hasOnlineOrdering = hasOnlineOrdering;
    }

    public boolean hasClassroomOrdering() {
        return hasClassroomOrdering;
    }

    public void setHasClassroomOrdering(boolean hasClassroomOrdering) {
        this.hasClassroomOrdering = hasClassroomOrdering;
    }

    public boolean hasOdin() {
        return hasOdin;
    }

    public void setHasOdin(boolean hasOdin) {
        this.hasOdin = hasOdin;
    }

    public boolean hasPerformanceSpotlight() {
        return hasPerformanceSpotlight;
    }

    public void setHasPerformanceSpotlight(boolean hasPerformanceSpotlight) {
        this.hasPerformanceSpotlight = hasPerformanceSpotlight;
    }

    public String getNutritionProgram() { return nutritionProgram; }

    public void setNutritionProgram(String nutritionHubUrl) { this.nutritionProgram = nutritionHubUrl; }

    public List<Menu> getMenus() {
        // Menus are found by their SCHOOL_ID column, not through any field on this object.
        return Select.from(Menu.class).where(Condition.prop("SCHOOL_ID").eq(this.getId())).list();
    }

    public List<SchoolContact> getContacts() {
        return Select.from(SchoolContact.class).where(Condition.prop("SCHOOL_ID").eq(this.getId())).list();
    }

    // Static Methods
    public static School getSchoolForId(long id) {
        // Returns null when no school row has this id.
        return SugarRecord.findById(School.class, id);
    }

    public static School getSchoolForNameLabel(String nameLabel) {
        // Returns null when there are no matches and also when there are two or more. For example,
        // two schools that share a name label give null, not the first one.
        List<School> schools = SugarRecord.find(School.class, "NAME_LABEL = ?", nameLabel);
        return (schools.size() == 1) ? schools.get(0) : null;
    }

    public static School getSchool() {
        // The same exactly-one rule applies to the whole table: with zero or two stored schools
        // this returns null.
        List<School> schools = SugarRecord.listAll(School.class);
        return (schools.size() == 1) ? schools.get(0) : null;
    }
}
