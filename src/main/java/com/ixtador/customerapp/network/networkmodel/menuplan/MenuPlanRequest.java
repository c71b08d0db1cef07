package com.ixtador.customerapp.network.networkmodel.menuplan;

/**
 * Describes the server request when fetching a student's menu plan.
 */
public class MenuPlanRequest
{
    /**
     * Ids for the menu plan lookup; partyId is an int here, unlike long elsewhere.
     */
    public long mbId;
    public int partyId;
}
