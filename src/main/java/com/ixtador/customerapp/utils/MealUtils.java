/*
 * Converts between the Meal enum and its integer codes 0 to 3, gives each meal a display title,
 * and collects the distinct meals found in a list of menu items. Both list builders go through
 * convertFromInt, so an item whose code falls outside 0 to 3 contributes a null entry.
 */
package com.ixtador.customerapp.utils;

import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;

import java.util.ArrayList;
import java.util.List;

public class MealUtils {

    public enum Meal {
        BREAKFAST,
        LUNCH,
        DINNER,
        SNACK
    }

    /**
     * convertToInt and convertFromInt must stay inverses, so a new meal needs a code here and a
     * case in both switches.
     */
    private static final int sBreakfast = 0;
    private static final int sLunch = 1;
    private static final int sDinner = 2;
    private static final int sSnack = 3;

    public static int convertToInt(Meal meal) {
        switch (meal) {
            case BREAKFAST:
                return sBreakfast;
            case LUNCH:
                return sLunch;
            case DINNER:
                return sDinner;
            case SNACK:
                return sSnack;
            default:
                // A null meal throws NullPointerException at the switch instead of reaching this
                // default.
                return -1;
        }
    }

    public static Meal convertFromInt(int meal) {
        switch (meal) {
            case sBreakfast:
                return Meal.BREAKFAST;
            case sLunch:
                return Meal.LUNCH;
            case sDinner:
                return Meal.DINNER;
            case sSnack:
                return Meal.SNACK;
            default:
                // Unknown codes, such as 7 or -1, map to null, and callers must handle that.
                return null;
        }
    }

    public static String getTitle(Meal meal) {
        switch (meal) {
            case BREAKFAST:
                return "Breakfast";
            case LUNCH:
                return "Lunch";
            case DINNER:
                return "Dinner";
            case SNACK:
                return "Snack";
            default:
                return "Unknown";
        }
    }

    /**
     * Keeps the first occurrence of each meal in item order, so items coded 1, 0, 1 give [LUNCH,
     * BREAKFAST]. Any number of out-of-range codes add a single null.
     */
    public static List<Meal> mealsFromMenuItems(List<MenuItem> items) {
        List<Meal> meals = new ArrayList<>();
        for(MenuItem menuItem : items) {
            if(!meals.contains(MealUtils.convertFromInt(menuItem.getMeal()))) {
                meals.add(MealUtils.convertFromInt(menuItem.getMeal()));
            }
        }
        return meals;
    }

    /**
     * Applies the same deduplication as mealsFromMenuItems to the response's items list.
     */
    public static List<Meal> mealsAvailableFromResponse(GetMenuItemsResponse response) {
        List<Meal> meals = new ArrayList<>();
        for(MenuItem menuItem : response.items) {
            if(!meals.contains(MealUtils.convertFromInt(menuItem.getMeal()))) {
                meals.add(MealUtils.convertFromInt(menuItem.getMeal()));
            }
        }
        return meals;
    }
}
