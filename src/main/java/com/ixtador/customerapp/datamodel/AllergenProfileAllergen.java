/*
 * A join row between an allergen profile and one allergen tag, with lookups that test for an
 * existing pair and drop every row of one profile.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

public class AllergenProfileAllergen extends SugarRecord {
    /**
     * Both ids default to -1 until their setters run.
     */
    long allergenProfileId = -1;
    long allergenTagId = -1;

    public long getAllergenProfileId() {
        return allergenProfileId;
    }

    public void setAllergenProfileId(long allergenProfileId) {
        this.allergenProfileId = allergenProfileId;
    }

    public long getAllergenTagId() {
        return allergenTagId;
    }

    public void setAllergenTagId(long allergenTagId) {
        this.allergenTagId = allergenTagId;
    }

    /**
     * True for one or more matching rows, so duplicates still count as existing.
     */
    static public boolean exists(long profileId, long allergenTagId) {
        // Checks whether this profile already has a record for this allergen tag
        return count(AllergenProfileAllergen.class, "ALLERGEN_PROFILE_ID = ? AND ALLERGEN_TAG_ID = ?",
                new String[]{Long.toString(profileId), Long.toString(allergenTagId)}) > 0;
    }

    public static void deleteAllForAllergenProfile(AllergenProfile profile) {
        // Delete all allergen_profile_allergen records for a particular profile
        deleteAll(AllergenProfileAllergen.class, "ALLERGEN_PROFILE_ID=?", profile.getId().toString());
    }
}
