package com.ixtador.customerapp.utils;

import android.graphics.Color;

import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Allergen tag ids as the server sends them. Each allergen type has its own id and may have a
 * second "learn more" id for items that only may contain it; -99 marks a type
 * without one. The Performance Plate is a lifestyle tag, and OIL_ID marks food made in a shared
 * fryer.
 */
public class AllergenUtils {

    /**
     * Sentinel for a type with no learn-more id. convertIdToType skips it, so -99 never maps to a
     * type.
     */
    private static final long NO_ID = -99L;
    private static final long OIL_ID = 10L;

    public enum Type {
        MILK(1L, 101L, "Milk", "Mi", "#1E88E5"),
        EGG(2L, 102L, "Egg", "Eg", "#F9A825"),
        FISH(3L, 103L, "Fish", "Fi", "#00897B"),
        SHELLFISH(4L, 104L, "Shellfish", "Sf", "#E64A19"),
        TREE_NUT(5L, 105L, "Tree Nuts", "Tn", "#6D4C41"),
        PEANUT(6L, 106L, "Peanuts", "Pn", "#A1887F"),
        WHEAT(7L, 107L, "Wheat", "Wh", "#C0A000"),
        SOY(8L, 108L, "Soy", "So", "#7CB342"),
        SESAME(9L, 109L, "Sesame", "Se", "#8E24AA"),
        /**
         * Its learn-more slot holds NO_ID, so isLearnMore is never true for a Performance Plate
         * id.
         */
        PERFORMANCEPLATE(999999L, NO_ID, "Performance Plate", "Pp", "#F57C00");

        private final long[] mIds;
        private final String mName;
        private final String mSymbol;
        private final int mColor;

        Type(long id, long learnMoreId, String name, String symbol, String color) {
            // Slot 0 holds the plain id and slot 1 the learn-more id. isLearnMore and
            // getRawAllergenList read these positions.
            mIds = new long[] { id, learnMoreId };
            mName = name;
            mSymbol = symbol;
            // Runs while the enum class loads. A malformed colour string makes parseColor throw,
            // and then no Type can be used.
            mColor = Color.parseColor(color);
        }

        public static String nameFor(Type type) {
            return type.mName;
        }

        public static String symbolFor(Type type) {
            return type.mSymbol;
        }

        public static int colorFor(Type type) {
            return type.mColor;
        }

        /**
         * The type's id and its learn-more id, -99 when it has none.
         */
        public static long[] idsFor(Type type) {
            // Callers get the type's own array and must not write into it.
            return type.mIds;
        }
    }

    /**
     * The type an allergen id (plain or learn-more) belongs to, or null for other ids.
     */
    public static Type convertIdToType(long id) {
        // No id appears in two types, so the declaration order never changes the result.
        for (Type type : Type.values()) {
            for (long typeId : type.mIds) {
                if (typeId != NO_ID && typeId == id) {
                    return type;
                }
            }
        }
        return null;
    }

    public static boolean isLearnMore(long id) {
        Type type = convertIdToType(id);
        // Only a match on slot 1 counts as learn-more. Plain ids and unknown ids give false.
        return type != null && type.mIds[1] == id;
    }

    public static boolean isOil(long id) {
        // 10 is not the id of any Type, so oil ids give null from convertIdToType.
        return id == OIL_ID;
    }

    public static boolean isLifestyleTag(long id) {
        return convertIdToType(id) == Type.PERFORMANCEPLATE;
    }

    /**
     * One allergen per type the school filters on; the Performance Plate only where the school
     * has the Performance Spotlight.
     */
    public static List<Allergen> getRawAllergenList(School school) {
        List<Allergen> allergens = new ArrayList<>();
        for (Type type : Type.values()) {
            // A null school is treated like a school without the spotlight.
            if (type == Type.PERFORMANCEPLATE && (school == null || !school.hasPerformanceSpotlight())) {
                continue;
            }
            Allergen allergen = new Allergen();
            // Only plain ids are listed, never learn-more ids, in enum declaration order.
            allergen.setId(type.mIds[0]);
            allergens.add(allergen);
        }
        return allergens;
    }

    /**
     * The allergens of the stored profile of the active party: a parent's selected child, else
     * the signed-in account. Empty, never null, when there is no profile.
     */
    public static List<Allergen> getAllergensFromProfile(BaseActivity activity) {
        // Stays -1 when there is neither a selected child nor stored credentials, and the lookup
        // then runs with -1.
        long partyId = -1;

        // A parent with no selected child falls back to the account's own party.
        if (activity.getUserController().isParent() && activity.getStudent() != null) {
            partyId = activity.getStudent().getPartyId();
        } else {
            Credentials credentials = Credentials.getCredentials();
            if (credentials != null) {
                partyId = credentials.getPartyId();
            }
        }

        AllergenProfile allergenProfile = AllergenProfile.findByPartyId(partyId);
        if (allergenProfile != null) {
            return allergenProfile.getAllergens();
        }
        return new ArrayList<>();
    }
}
