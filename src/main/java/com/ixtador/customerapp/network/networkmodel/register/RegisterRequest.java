package com.ixtador.customerapp.network.networkmodel.register;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

/**
 * Describes the server request for a new account.
 */
public abstract class RegisterRequest extends BodyDataModel
{
    /**
     * Shared fields for all registration requests; subclasses add accountType and any school
     * links.
     */
    public String username;
    public String password;
    public String emailAddress;
    public String dateOfBirth;
    public String firstName;
    public String lastName;
}
