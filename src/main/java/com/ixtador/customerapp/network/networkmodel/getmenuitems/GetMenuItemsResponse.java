/*
 * Response carrying menu data in four lists: concept definitions, daily offerings, menu items and
 * variable station definitions. It implements Cacheable without adding methods and inherits
 * OAuth2AccessResponse's fields.
 */
package com.ixtador.customerapp.network.networkmodel.getmenuitems;

import com.ixtador.customerapp.datamodel.ConceptDefinition;
import com.ixtador.customerapp.datamodel.DailyOffering;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.VariableStationDefinition;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;
import com.ixtador.disklrucache.Cacheable;

import java.util.List;

public class GetMenuItemsResponse extends OAuth2AccessResponse implements Cacheable {
    public List<ConceptDefinition> conceptDefinitions;
    public List<DailyOffering> dailyOfferings;
    public List<MenuItem> items;
    public List<VariableStationDefinition> variableStationDefinitions;
}
