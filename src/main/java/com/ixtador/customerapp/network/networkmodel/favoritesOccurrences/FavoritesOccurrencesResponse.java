/*
 * Response mapping string keys to lists of FavoritesOccurrences, where each entry carries one
 * recipe id.
 */
package com.ixtador.customerapp.network.networkmodel.favoritesOccurrences;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;
import java.util.Map;

public class FavoritesOccurrencesResponse extends OAuth2AccessResponse {
    public Map<String, List<FavoritesOccurrences>> occurrences;
}
