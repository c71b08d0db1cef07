package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * Describes a row in the recommended item table in the embedded SQLite database. An item
 * is marked as recommended if this table contains a row for the {@link MenuItem} that we
 * are interested in.
 */
public class RecommendedItem extends SugarRecord {

    /**
     * Not stored as a column; save() writes it first when it has been set, but getMenuItem()
     * always reads by recipeId and never returns this field.
     */
    @Ignore
    MenuItem menuItem;

    /**
     * Not stored as a column and never set in this class, so getParentName() returns null unless
     * something else assigns it.
     */
    @Ignore
    String parentName;

    // PARENT ID of user that recommended the item of interest.
    long parentId;
    // Student ID of child associated with recommendation.
    long studentId;
    // Recipe ID of item that was recommended.
    long recipeId;

    /**
     * The attached menu item, when not stored yet, is saved before this row with menu -1, so it
     * does not pass for its day's menu; without a menu item only the recommendation row is
     * written.
     */
    public long save() {
        // menu item may be null
        if (menuItem != null && MenuItem.count(MenuItem.class, "ID=?", new String[]{String.valueOf(menuItem.getId())}) == 0) {
            menuItem.setMenuId(-1);
            menuItem.save();
        }
        return super.save();
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getStudentId() {
        return studentId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public Student getStudent() {
        return SugarRecord.findById(Student.class, studentId);
    }

    public long getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(long recipeId) {
        this.recipeId = recipeId;
    }

    /**
     * Looks the item up by recipeId and returns the first match, or null when no MenuItem row
     * carries that recipe id.
     */
    public MenuItem getMenuItem() {
        List<MenuItem> results = SugarRecord.find(MenuItem.class, "RECIPE_ID = ?", Long.toString(recipeId));
        if (results != null && results.size() > 0) {
            return results.get(0);
        }

        return null;
    }

    public String getParentName() {
        return this.parentName;
    }

    public static List<RecommendedItem> getRecommendedItems(Student student) {
        // if student is null we should return all RecommendedItem
        if (student == null)
            return SugarRecord.listAll(RecommendedItem.class);
        else
            return SugarRecord.find(RecommendedItem.class, "STUDENT_ID=?", student.getId().toString());
    }

    /**
     * With a null student any student's recommendation for the recipe matches. When several rows
     * match, only the first is returned.
     */
    public static RecommendedItem getRecommendedItem(MenuItem item, Student student) {
        List<RecommendedItem> recommendedItemList = null;
        if (student == null) {
            recommendedItemList = SugarRecord.find(RecommendedItem.class, "RECIPE_ID=?", Long.toString(item.getRecipeId()));
        }
        else {
            recommendedItemList = SugarRecord.find(RecommendedItem.class, "RECIPE_ID=? AND STUDENT_ID=?", Long.toString(item.getRecipeId()), student.getId().toString());
        }

        if (recommendedItemList != null && recommendedItemList.size() > 0) {
            return recommendedItemList.get(0);
        }

        return null;
    }

    /**
     * Checks to see if a menu item is marked as recommended in the embedded
     * SQLite database.
     *
     * It determines if the item is recommended by looking for a row in the
     * recommended item table where the recipe_id field matches the passed
     * {@param item} object and the student_id field matches the passed student.
     *
     * @param item The item to check for recommendation.
     * @return Whether or not the passed item is currently marked as recommended.
     */
    public static boolean isItemRecommended(MenuItem item, Student student) {
        return getRecommendedItem(item, student) != null;
    }

    /**
     * With a null student the row keeps studentId 0. No duplicate check is made, so calling this
     * twice stores two rows.
     */
    public static void recommendItem(MenuItem item, Student student) {
        RecommendedItem ri = new RecommendedItem();
        if (student != null)
            ri.setStudentId(student.getId());
        ri.setRecipeId(item.getRecipeId());
        ri.save();
    }

    /**
     * Deletes only the first matching row, so a duplicate left by recommendItem keeps the item
     * recommended.
     */
    public static void unrecommendItem(MenuItem item, Student student) {
        RecommendedItem ri = getRecommendedItem(item, student);
        if (ri != null) {
            ri.delete();
        }
    }
}
