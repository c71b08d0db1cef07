/*
 * Response returning a list of Ingredient entries; it implements Cacheable without defining any
 * methods of its own.
 */
package com.ixtador.customerapp.network.networkmodel.getingredients;

import com.ixtador.customerapp.datamodel.Ingredient;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;
import com.ixtador.disklrucache.Cacheable;

import java.util.List;

public class GetIngredientsResponse extends OAuth2AccessResponse implements Cacheable {
    public List<Ingredient> ingredients;
}
