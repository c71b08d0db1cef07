package com.ixtador.customerapp.network.networkmodel.recommendeditemoccurrences;

/**
 * Describes an item that is frequently recommended.
 */
public class RecommendedItemOccurrences
{
    /**
     * Only the recipe id of a recommended item is carried.
     */
    public long recipeId;
}
