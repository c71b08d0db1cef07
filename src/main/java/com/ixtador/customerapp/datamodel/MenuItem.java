/*
 * A stored menu entry placed by menu, day, week, meal, station and card, carrying price, rating
 * and flags. Its allergen list is stored through MenuItemAllergen join rows keyed by recipeId.
 * save writes the join rows, then the allergens, then the item, and setAllergensFromDb rebuilds
 * the list from those rows as Allergens that hold only an id. writeObject and readObject fix a
 * field order for the disk cache, and the static finders select items by menu, week and optionally
 * day.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.ixtador.disklrucache.Cacheable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MenuItem extends SugarRecord implements Cacheable {

    long menuId;
    /**
     * Allergen join rows are keyed by this value, not by the item's own id, so items sharing a
     * recipe share one allergen set.
     */
    long recipeId;
    int day;
    int week;
    int meal;
    int station;
    int card;
    int dot;
    String name;
    String desc;
    double price;
    /**
     * -1 until a rating is set.
     */
    float rating = -1;
    boolean popular;
    boolean featured;
    /**
     * Creation time of the object in milliseconds unless set otherwise.
     */
    long insertTime = System.currentTimeMillis();

    /**
     * Not stored as a column. Null means the allergens were never loaded or set, which save treats
     * differently from an empty list.
     */
    @Ignore
    List<Allergen> allergens;

    // The below field(s) are not persisted to the database, but are used for client-side purposes only
    @Ignore
    boolean subMenuShowing;

    /**
     * Also client-side only. writeObject does not write it, so it is null after the cache reads an
     * item back.
     */
    @Ignore
    String occurrence;

    /**
     * Join rows are rebuilt from the in-memory list; when that list is loaded, the recipe's old
     * rows are removed first, so repeated saves add no duplicates.
     */
    @Override
    public long save() {
        // Save MenuItemAllergens to database
        List<MenuItemAllergen> miAllergensToSave = setupMenuItemAllergens();
        // With a null list nothing is deleted, and the empty list saved below adds nothing, so the
        // recipe's existing join rows are kept. An empty list instead clears them.
        if (this.allergens != null) {
            deleteAll(MenuItemAllergen.class, "RECIPE_ID=?", String.valueOf(recipeId));
        }
        saveInTx(miAllergensToSave);

        // Save Allergens to database
        if (this.allergens != null) {
            // Saves the Allergen objects, which hold only an id, after their join rows.
            saveInTx(this.allergens);
        }

        // Save the MenuItem to the database
        return super.save();
    }

    public MenuItem() {
        super();
    }

    /**
     * Getters and Setters for database fields
     */
    public long getRecipeId() {
        return this.recipeId;
    }

    public void setRecipeId(long recipeId) {
        this.recipeId = recipeId;
    }

    public long getMenuId() {
        return this.menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return this.week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getMeal() {
        return this.meal;
    }

    public void setMeal(int meal) {
        this.meal = meal;
    }

    public int getStation() {
        return this.station;
    }

    public void setStation(int station) {
        this.station = station;
    }

    public int getCard() {
        return this.card;
    }

    public void setCard(int card) {
        this.card = card;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getDot() {
        return this.dot;
    }

    public void setDot(int dot) {
        this.dot = dot;
    }

    public float getRating() {
        return this.rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public boolean getPopular() {
        return this.popular;
    }

    public void setPopular(boolean b) {
        popular = b;
    }

    public boolean getFeatured() {
        return this.featured;
    }

    public void setFeatured(boolean b) {
        this.featured = b;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    /**
     * Getters and Setters for Non-database fields
     */

    public List<Allergen> getAllergens() {
        return allergens;
    }

    public void setAllergens(List<Allergen> allergens) {
        this.allergens = allergens;
    }

    public boolean isSubMenuShowing() {
        return subMenuShowing;
    }

    public void setSubMenuShowing(boolean b) {
        this.subMenuShowing = b;
    }

    public String getOccurrence() {
        return this.occurrence;
    }

    public void setOccurrence(String occ) {
        this.occurrence = occ;
    }

    /**
     * Always replaces the list, so afterwards it is non-null even when the recipe has no join
     * rows. A later save then rewrites that recipe's rows.
     */
    public void setAllergensFromDb() {
        List<MenuItemAllergen> dbAllergens = find(MenuItemAllergen.class, "RECIPE_ID=?", String.valueOf(recipeId));
        Allergen tempAllergen;

        allergens = new ArrayList<>();

        if (dbAllergens == null || dbAllergens.size() <= 0) {
            return;
        }

        for (MenuItemAllergen dbAllergen : dbAllergens) {
            tempAllergen = new Allergen();
            tempAllergen.setId(dbAllergen.getAllergenId());

            allergens.add(tempAllergen);
        }
    }

    /**
     * Builds unsaved join rows, one per allergen, each carrying this recipeId; duplicates in the
     * list give duplicate rows. Returns a new empty list for null or empty input.
     */
    public List<MenuItemAllergen> setupMenuItemAllergens() {

        if (allergens == null || allergens.size() <= 0) {
            return new ArrayList<>();
        }

        List<MenuItemAllergen> miAllergens = new ArrayList<>();
        for (Allergen allergen : allergens) {

            MenuItemAllergen newMIA = new MenuItemAllergen();
            newMIA.setRecipeId(recipeId);
            newMIA.setAllergenId(allergen.getId());

            miAllergens.add(newMIA);
        }

        return miAllergens;
    }

    /**
     * Matches one menu on one day of one cycle week.
     */
    public static List<MenuItem> getMenuItems(long menuId, int day, int week) {
        return find(MenuItem.class, "MENU_ID=? AND DAY=? AND WEEK=?", String.valueOf(menuId),
                String.valueOf(day), String.valueOf(week));
    }

    /**
     * Same as getMenuItems, but across every day of that week.
     */
    public static List<MenuItem> getMenuItemsForWeek(long menuId, int week) {
        return find(MenuItem.class, "MENU_ID=? AND WEEK=?", String.valueOf(menuId),
                String.valueOf(week));
    }

    /**
     * The item needs an id here, since getId is written as a primitive long. readObject must read
     * the same values in this exact order. name, desc and allergens are written as objects and may
     * be null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(this.getId());
        out.writeLong(recipeId);
        out.writeLong(menuId);
        out.writeInt(day);
        out.writeInt(week);
        out.writeInt(meal);
        out.writeInt(station);
        out.writeInt(card);
        out.writeObject(name);
        out.writeObject(desc);
        out.writeDouble(price);
        out.writeInt(dot);
        out.writeFloat(rating);
        out.writeBoolean(popular);
        out.writeBoolean(featured);
        out.writeLong(insertTime);
        out.writeObject(allergens);
        out.writeBoolean(subMenuShowing);
    }

    /**
     * Reads in writeObject's order; changing either side without the other shifts every later
     * value.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.setId(in.readLong());
        this.recipeId = in.readLong();
        this.menuId = in.readLong();
        day = in.readInt();
        week = in.readInt();
        meal = in.readInt();
        station = in.readInt();
        card = in.readInt();
        name = (String)in.readObject();
        desc = (String)in.readObject();
        price = in.readDouble();
        dot = in.readInt();
        rating = in.readFloat();
        popular = in.readBoolean();
        featured = in.readBoolean();
        insertTime = in.readLong();
        allergens = (List<Allergen>)in.readObject();
        subMenuShowing = in.readBoolean();
    }
}
