/*
 * Response model that adds an email-verified flag to the fields it inherits from
 * OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.updateemail;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class UpdateEmailResponse extends OAuth2AccessResponse {
    public boolean emailVerified;
}
