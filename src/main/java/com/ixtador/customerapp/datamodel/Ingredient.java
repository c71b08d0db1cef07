/*
 * A cacheable, non-persisted ingredient: an int id, a name and its allergens.
 */
package com.ixtador.customerapp.datamodel;

import com.ixtador.disklrucache.Cacheable;

import java.util.List;

public class Ingredient implements Cacheable {

    public int id;

    public String name;

    public List<Allergen> allergens;

}
