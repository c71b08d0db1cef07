/*
 * Response model that adds one boolean validity flag to the inherited Response fields.
 */
package com.ixtador.customerapp.network.networkmodel.validateusername;

import com.ixtador.customerapp.network.networkmodel.Response;

public class ValidateUsernameResponse extends Response {
    public boolean usernameValid;
}
