/*
 * Response model that adds no fields of its own to OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.updatepassword;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class UpdatePasswordResponse extends OAuth2AccessResponse {}
