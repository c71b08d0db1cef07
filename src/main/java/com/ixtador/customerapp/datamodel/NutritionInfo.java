/*
 * A cacheable, non-stored set of nutrition facts. Every amount, including calories and each
 * nutrient, is held as a string and is not parsed here.
 */
package com.ixtador.customerapp.datamodel;

import com.ixtador.disklrucache.Cacheable;

public class NutritionInfo implements Cacheable {

    public String servingSize;
    public String calories;
    public String calcium;
    public String nutritionNotes;
    public String ingredientInformation;
    public String sodium;
    public String dietaryFiber;
    public String cholesterol;
    public String totalFat;
    public String vitaminA;
    public String totalCarbs;
    public String protein;
    public String saturatedFat;
    public String transFat;
    public String iron;
    public String vitaminC;
    public String sugars;
}
