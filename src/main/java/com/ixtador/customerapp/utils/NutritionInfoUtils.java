/*
 * Prepares a NutritionInfo for display by editing its fields in place. A missing value becomes
 * "N/A", and every other value except serving size and calories is trimmed of surrounding
 * whitespace.
 */
package com.ixtador.customerapp.utils;

import com.ixtador.customerapp.datamodel.NutritionInfo;

public class NutritionInfoUtils {

    /**
     * Placeholder written into any field that checkNullOrEmpty judges missing.
     */
    private final static String NOT_APPLICABLE = "N/A";
    private final static String GRAMS_POSTFIX = " (g)";
    private final static String MILLIGRAMS_POSTFIX = " (mg)";
    private final static String PERCENTAGE_POSTFIX = " %";

    /**
     * The argument must be non-null. Its fields are overwritten, so callers see the cleaned values
     * on the same object. Serving size and calories keep any surrounding whitespace.
     */
    public static void cleanDataForDisplay(NutritionInfo nutritionInfo){
        if(checkNullOrEmpty(nutritionInfo.servingSize)) nutritionInfo.servingSize = NOT_APPLICABLE;
        if(checkNullOrEmpty(nutritionInfo.calories)) nutritionInfo.calories = NOT_APPLICABLE;
        // Emptiness is tested before trimming, so a value made only of spaces is trimmed to an
        // empty string instead of becoming "N/A". A value of " 12g " becomes "12g".
        if(checkNullOrEmpty(nutritionInfo.totalFat)){
            nutritionInfo.totalFat = NOT_APPLICABLE;
        }else{
            nutritionInfo.totalFat =nutritionInfo.totalFat.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.saturatedFat)){
            nutritionInfo.saturatedFat = NOT_APPLICABLE;
        }else{
            nutritionInfo.saturatedFat =nutritionInfo.saturatedFat.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.transFat)){
            nutritionInfo.transFat = NOT_APPLICABLE;
        }else{
            nutritionInfo.transFat =nutritionInfo.transFat.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.cholesterol)){
            nutritionInfo.cholesterol = NOT_APPLICABLE;
        }else{
            nutritionInfo.cholesterol =nutritionInfo.cholesterol.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.sodium)){
            nutritionInfo.sodium = NOT_APPLICABLE;
        }else{
            nutritionInfo.sodium =nutritionInfo.sodium.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.totalCarbs)){
            nutritionInfo.totalCarbs = NOT_APPLICABLE;
        }else{
            nutritionInfo.totalCarbs =nutritionInfo.totalCarbs.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.dietaryFiber)){
            nutritionInfo.dietaryFiber = NOT_APPLICABLE;
        }else{
            nutritionInfo.dietaryFiber =nutritionInfo.dietaryFiber.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.sugars)){
            nutritionInfo.sugars = NOT_APPLICABLE;
        }else{
            nutritionInfo.sugars =nutritionInfo.sugars.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.protein)){
            nutritionInfo.protein = NOT_APPLICABLE;
        }else{
            nutritionInfo.protein =nutritionInfo.protein.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.vitaminA)) {
            nutritionInfo.vitaminA = NOT_APPLICABLE;
        }else{
            nutritionInfo.vitaminA =nutritionInfo.vitaminA.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.vitaminC)){
            nutritionInfo.vitaminC = NOT_APPLICABLE;
        }else{
            nutritionInfo.vitaminC =nutritionInfo.vitaminC.trim();
        }
        if(checkNullOrEmpty(nutritionInfo.calcium)){
            nutritionInfo.calcium = NOT_APPLICABLE;
        }else{
            nutritionInfo.calcium =nutritionInfo.calcium.trim();
        }
        // Every field follows the same pattern, so a new field needs its own block here to be
        // cleaned.
        if(checkNullOrEmpty(nutritionInfo.iron)){
            nutritionInfo.iron = NOT_APPLICABLE;
        }else{
            nutritionInfo.iron =nutritionInfo.iron.trim();
        }

    }

    /**
     * Treats null, the empty string and the exact text "NA" as missing. The comparison is
     * case-sensitive, so "na" or " NA" are not replaced and only get trimmed.
     */
    private static boolean checkNullOrEmpty(String str){
        if(str == null || str.isEmpty() || str.equals("NA")){
            return true;
        } else {
            return false;
        }
    }
}
