/*
 * Response payload carrying a list of DailyOffering entries, alongside the fields inherited from
 * OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.dailyofferings;

import com.ixtador.customerapp.datamodel.DailyOffering;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

public class DailyOfferingsResponse extends OAuth2AccessResponse {
    public List<DailyOffering> dailyOfferings;
}
