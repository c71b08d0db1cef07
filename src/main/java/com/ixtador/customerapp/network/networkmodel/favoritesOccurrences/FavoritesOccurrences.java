/*
 * Entry holding one recipe id, used as the element of FavoritesOccurrencesResponse's lists.
 */
package com.ixtador.customerapp.network.networkmodel.favoritesOccurrences;

public class FavoritesOccurrences {
    public long recipeId;
}
