/*
 * Links a party to a set of allergen tags. The profile row carries the party id, and each tag is a
 * separate join row pointing back at the profile id. Join rows are loaded lazily and kept on the
 * object, and getAllergens turns them into Allergen objects that hold only an id. Deletion removes
 * the join rows before the profile row itself.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

public class AllergenProfile extends SugarRecord {
    /**
     * Not stored; filled by the first call to getAllergenProfileAllergens and reused afterwards.
     */
    @Ignore
    List<AllergenProfileAllergen> allergens;

    /**
     * -1 until a party is assigned.
     */
    long partyId = -1;

    public long getPartyId() {
        return partyId;
    }

    public void setPartyId(long partyId) {
        this.partyId = partyId;
    }

    /**
     * Each returned Allergen has only its id set, taken from a join row's tag id. With no rows an
     * empty list comes back, never null.
     */
    public List<Allergen> getAllergens() {
        List<AllergenProfileAllergen> apas = getAllergenProfileAllergens();
        List<Allergen> allergens = new ArrayList<>();

        if (apas != null && apas.size() > 0) {
            for (AllergenProfileAllergen apa : apas) {
                Allergen allergen = new Allergen();

                allergen.setId(apa.getAllergenTagId());
                allergens.add(allergen);
            }
        }
        return allergens;
    }

    /**
     * The query runs once per object, so join rows added later are not seen by this instance. The
     * profile must already have an id, or the toString call fails.
     */
    public List<AllergenProfileAllergen> getAllergenProfileAllergens() {
        if (this.allergens == null) {
            this.allergens = find(AllergenProfileAllergen.class, "ALLERGEN_PROFILE_ID=?", this.getId().toString());
        }
        return allergens;
    }

    public void deleteAllergenProfile() {

        // Delete the AllergenProfileAllergen records for this AllergenProfile
        deleteAll(AllergenProfileAllergen.class, "ALLERGEN_PROFILE_ID=?", this.getId().toString());

        // AND delete the AllergenProfile
        deleteAll(AllergenProfile.class, "ID=?", this.getId().toString());
    }

    // Remove the Performance Spotlight from the allergens
    public void deletePerformanceSpotlight() {
        this.allergens = getAllergenProfileAllergens();

        if (allergens != null) {
            for (AllergenProfileAllergen apa : allergens) {
                if (apa.allergenTagId == 999999L) {
                    delete(apa);
                }
            }
        }
    }

    static public AllergenProfile findByPartyId(long partyId) {
        AllergenProfile allergenProfile;
        List<AllergenProfile> profiles = SugarRecord.find(AllergenProfile.class, "PARTY_ID = ?", Long.toString(partyId));
        // Null both when no profile and when more than one profile has this party id.
        allergenProfile = (profiles.size() == 1) ? profiles.get(0) : null;

        return allergenProfile;
    }
}
