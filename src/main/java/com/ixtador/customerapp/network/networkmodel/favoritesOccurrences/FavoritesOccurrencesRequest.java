/*
 * Request pairing a numeric menu id with a list of MenuItemFavorite entries.
 */
package com.ixtador.customerapp.network.networkmodel.favoritesOccurrences;

import com.ixtador.customerapp.datamodel.MenuItemFavorite;

import java.util.List;

public class FavoritesOccurrencesRequest {
    public long menuId;
    public List<MenuItemFavorite> favorites;
}
