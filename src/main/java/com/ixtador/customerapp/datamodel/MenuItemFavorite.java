/*
 * Marks a recipe as a favourite, either for one student or with no student. favoriteItem first
 * stores an unsaved menu item under menu -1 so a row for the recipe exists, then saves a favourite
 * keyed by recipeId. getMenuItem later returns the first item with that recipe in any menu. The
 * lookups and unFavoriteItem act on the first matching favourite.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

public class MenuItemFavorite extends SugarRecord {

    /**
     * Matches MenuItem rows by recipeId rather than by item id.
     */
    long recipeId;

    /**
     * Stays 0 when favoriteItem gets a null student; getStudent treats only negative values as no
     * student.
     */
    long studentId;

    @Ignore
    MenuItem menuItem;

    /**
     * The linked item is saved first when it is not stored yet, with menu -1 as favoriteItem saves
     * it, so it does not pass for its day's menu; getMenuItem here never sets this field, so it is
     * only non-null if set elsewhere.
     */
    @Override
    public long save() {
        if (menuItem != null && MenuItem.count(MenuItem.class, "ID=?", new String[]{String.valueOf(menuItem.getId())}) == 0) {
            menuItem.setMenuId(-1);
            menuItem.save();
        }
        return super.save();
    }

    public long getRecipeId() {
        return this.recipeId;
    }

    public void setRecipeId(long recipeId) {
        this.recipeId = recipeId;
    }

    public long getStudentId() {
        return this.studentId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public MenuItem getMenuItem() {
        // The item may come from any menu that has this recipe, including a copy stored under menu
        // -1; null when none exists.
        List<MenuItem> menuItems = find(MenuItem.class, "RECIPE_ID=?", Long.toString(recipeId));

        if (menuItems.size() > 0) {
            return menuItems.get(0);
        } else {
            return null;
        }
    }

    /**
     * A null student returns the favourites of every student, not only those saved without one.
     */
    public static List<MenuItemFavorite> getMenuItemFavorites(Student student) {
        if (student == null) {
            return listAll(MenuItemFavorite.class);
        } else {
            return MenuItemFavorite.find(MenuItemFavorite.class, "STUDENT_ID=?", student.getId().toString());
        }
    }

    public static MenuItemFavorite getMenuItemFavorite(MenuItem menuItem, Student student) {
        List<MenuItemFavorite> menuItemFavorites;

        // Without a student, the first favourite of any student for this recipe is returned.
        if (student == null) {
            menuItemFavorites = find(MenuItemFavorite.class, "RECIPE_ID=?", Long.toString(menuItem.getRecipeId()));
        } else {
            menuItemFavorites = find(MenuItemFavorite.class, "RECIPE_ID=? AND STUDENT_ID=?",
                    Long.toString(menuItem.getRecipeId()), student.getId().toString());
        }

        MenuItemFavorite favorite = null;
        if (menuItemFavorites != null && menuItemFavorites.size() > 0) {
            favorite = menuItemFavorites.get(0);
        }

        return favorite;
    }

    /**
     * Removes a single row, so if favoriteItem ran twice for the same pair, one favourite remains.
     */
    public static void unFavoriteItem(MenuItem menuItem, Student student) {
        MenuItemFavorite favorite = getMenuItemFavorite(menuItem, student);

        if (favorite != null) {
            favorite.delete();
        }
    }

    public static void favoriteItem(MenuItem menuItem, Student student) {
        // If the menuItem is not in the database yet, save it with its menuId set to -1
        if (MenuItem.count(MenuItem.class, "ID=?", new String[]{String.valueOf(menuItem.getId())}) == 0) {
            menuItem.setMenuId(-1);
            menuItem.save();
        }

        // No check for an existing favourite is made, so repeated calls add duplicate rows.
        MenuItemFavorite menuItemFavorite = new MenuItemFavorite();
        menuItemFavorite.setRecipeId(menuItem.getRecipeId());
        if (student != null) {
            menuItemFavorite.setStudentId(student.getId());
        }
        menuItemFavorite.save();
    }

    public Student getStudent() {
        if (getStudentId() > -1) {
            return Student.findById(Student.class, getStudentId());
        } else {
            return null;
        }

    }
}
