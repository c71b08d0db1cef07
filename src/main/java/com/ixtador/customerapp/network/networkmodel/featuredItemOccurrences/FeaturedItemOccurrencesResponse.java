/*
 * Response returning MenuItem entries under featuredItems, alongside the fields inherited from
 * OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.featuredItemOccurrences;

import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

public class FeaturedItemOccurrencesResponse extends OAuth2AccessResponse {
    public List<MenuItem> featuredItems;
}
