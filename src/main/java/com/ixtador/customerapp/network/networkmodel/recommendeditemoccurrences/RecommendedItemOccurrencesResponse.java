package com.ixtador.customerapp.network.networkmodel.recommendeditemoccurrences;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;
import java.util.Map;

/**
 * Describes the server response when fetching items that are frequently recommended
 */
public class RecommendedItemOccurrencesResponse extends OAuth2AccessResponse {
    /**
     * Keys are strings from the server; each maps to a list of recommended items, and the map
     * stays null when absent.
     */
    public Map<String, List<RecommendedItemOccurrences>> occurrences;
}
