/*
 * Request carrying only a numeric menu id.
 */
package com.ixtador.customerapp.network.networkmodel.featuredItemOccurrences;

public class FeaturedItemOccurrencesRequest {
    public long menuId;
}
