package com.ixtador.customerapp.network.networkmodel.register;

/**
 * Describes registration request for a new user
 */
public class RegisterUserRequest extends RegisterRequest
{
    /**
     * Unlike the parent and student requests, accountType is not preset and must be set by the
     * caller.
     */
    public String accountType;
    public long schoolId;
}
