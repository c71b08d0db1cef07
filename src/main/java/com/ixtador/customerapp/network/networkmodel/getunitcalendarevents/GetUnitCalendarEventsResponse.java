/*
 * Response returning a list of UnitCalendarEvent entries, alongside the fields inherited from
 * OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.getunitcalendarevents;

import com.ixtador.customerapp.datamodel.UnitCalendarEvent;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

public class GetUnitCalendarEventsResponse extends OAuth2AccessResponse {
    public List<UnitCalendarEvent> events;
}
