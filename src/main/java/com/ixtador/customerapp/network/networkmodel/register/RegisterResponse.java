package com.ixtador.customerapp.network.networkmodel.register;

import com.ixtador.customerapp.network.networkmodel.Response;

/**
 * Describes the server response for new account.
 */
public class RegisterResponse extends Response
{
    /**
     * Id of the newly created account, an int unlike most other ids.
     */
    public int id;
}
