/*
 * Stores a school's contact person as a Sugar ORM row, with plain getters and setters. schoolId
 * holds the owning school's id, so a school's contacts are found by querying that column.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

/**
 * A contact person of a school, stored in its own table and linked to the school by SCHOOL_ID.
 */
public class SchoolContact extends SugarRecord {
    /**
     * A boxed Long, so a contact not yet tied to any school can hold null.
     */
    Long schoolId;
    String name;
    String title;
    String email;
    String phone;

    /**
     * Sugar ORM builds rows through this no-argument constructor.
     */
    public SchoolContact() {
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
