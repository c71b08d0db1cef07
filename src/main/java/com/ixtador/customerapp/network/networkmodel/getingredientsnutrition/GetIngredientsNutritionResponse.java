/*
 * Response pairing one NutritionInfo with a list of Ingredient entries; like
 * GetIngredientsResponse, it implements Cacheable without adding methods.
 */
package com.ixtador.customerapp.network.networkmodel.getingredientsnutrition;

import com.ixtador.customerapp.datamodel.Ingredient;
import com.ixtador.customerapp.datamodel.NutritionInfo;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;
import com.ixtador.disklrucache.Cacheable;

import java.util.List;

public class GetIngredientsNutritionResponse extends OAuth2AccessResponse implements Cacheable {
    public NutritionInfo nutritionInfo;

    public List<Ingredient> ingredients;
}
