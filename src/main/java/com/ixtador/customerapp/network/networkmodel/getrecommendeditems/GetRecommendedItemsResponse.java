/*
 * Response returning a list of RecommendedItem entries, alongside the fields inherited from
 * OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.getrecommendeditems;

import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

public class GetRecommendedItemsResponse extends OAuth2AccessResponse {
    public List<RecommendedItem> recommendedItems;
}
