package com.ixtador.customerapp.network.networkmodel.menuplan;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when fetching a student's menu plan.
 */
public class MenuPlanResponse extends OAuth2AccessResponse
{
}
