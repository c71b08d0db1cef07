/*
 * Response model that adds a single verified flag to the inherited OAuth2AccessResponse fields.
 */
package com.ixtador.customerapp.network.networkmodel.verifyemail;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class VerifyEmailResponse extends OAuth2AccessResponse {
    public boolean verified;
}
