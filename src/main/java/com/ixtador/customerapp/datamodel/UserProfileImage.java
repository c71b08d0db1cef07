/*
 * A Sugar ORM row mapping a unique person id to a stored profile image path, with a lookup by
 * person id.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import java.util.List;

public class UserProfileImage extends SugarRecord {

    @Unique
    long personId;

    String profileImagePath;

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getProfileImagePath() {
        return this.profileImagePath;
    }

    public void setProfileImagePath(String profileImagePathp) {
        this.profileImagePath = profileImagePathp;
    }

    public static UserProfileImage getUserProfileImage(long personId) {

        List<UserProfileImage> images = SugarRecord.find(UserProfileImage.class, "PERSON_ID=?", Long.toString(personId));

        // Returns null when there is no row, otherwise the first match.
        return images.size() > 0 ? images.get(0) : null;
    }
}
