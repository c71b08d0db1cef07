package com.ixtador.customerapp.network.networkmodel.menuplan;

import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

/**
 * Describes the server response when fetching a student's menu plan.
 */
public class MenuPlanResponse extends OAuth2AccessResponse
{
    public List<MenuItem> items;
}
