/*
 * A plain, non-stored grouping of menu items into one meal.
 */
package com.ixtador.customerapp.datamodel;

import java.util.List;

public class Meal {

    public List<MenuItem> items;
}
