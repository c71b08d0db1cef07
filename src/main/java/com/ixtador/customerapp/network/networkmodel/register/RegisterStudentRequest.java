package com.ixtador.customerapp.network.networkmodel.register;

/**
 * Describes registration request for a new student
 */
public class RegisterStudentRequest extends RegisterRequest
{
    public String accountType;
    public long schoolId;
    public int parentPartyId;

    /**
     * Fixes the account type to "student"; schoolId and parentPartyId must still be filled in.
     */
    public RegisterStudentRequest()
    {
        this.accountType = "student";
    }
}
