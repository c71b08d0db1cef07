/*
 * Plain data holder carrying a single password String.
 */
package com.ixtador.customerapp.network.networkmodel.validatepassword;

public class ValidatePasswordRequest {
    public String password;
}
