/*
 * Response model that adds first and last name fields to those inherited from
 * OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.updatename;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class UpdateNameResponse extends OAuth2AccessResponse {
    public String firstName;
    public String lastName;
}
