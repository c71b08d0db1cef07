/*
 * One join row tying a recipe id to an allergen id. buildMenuItemAllergen fills both from an
 * Allergen and a MenuItem without saving.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

public class MenuItemAllergen extends SugarRecord {

    long recipeId;
    long allergenId;

    // Constructor
    public MenuItemAllergen() {}

    public long getRecipeId() {
        return this.recipeId;
    }

    public void setRecipeId(long recipeId) {
        this.recipeId = recipeId;
    }

    public long getAllergenId() {
        return this.allergenId;
    }

    public void setAllergenId(long allergenId) {
        this.allergenId = allergenId;
    }

    /**
     * Uses the item's recipeId, not its id, which is the same key MenuItem.save and
     * setAllergensFromDb use.
     */
    public static MenuItemAllergen buildMenuItemAllergen(Allergen allergen, MenuItem menuItem) {
        MenuItemAllergen mia = new MenuItemAllergen();

        mia.setAllergenId(allergen.getId());
        mia.setRecipeId(menuItem.getRecipeId());

        return mia;
    }
}
