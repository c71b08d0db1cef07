/*
 * Access response for creating a child, carrying two long identifiers: id and partyId.
 */
package com.ixtador.customerapp.network.networkmodel.createchild;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class CreateChildResponse extends OAuth2AccessResponse {

    public long id;

    public long partyId;
}
