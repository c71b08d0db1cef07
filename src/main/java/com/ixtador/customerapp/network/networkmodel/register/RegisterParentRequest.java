package com.ixtador.customerapp.network.networkmodel.register;

/**
 * Describes the server request for a new Parent account
 */
public class RegisterParentRequest extends RegisterRequest
{
    public String accountType;

    /**
     * Fixes the account type to "parent" so callers never set it themselves.
     */
    public RegisterParentRequest()
    {
        this.accountType = "parent";
    }
}
