package com.ixtador.customerapp.network.networkmodel.student;

/**
 * Describes the server request when updating a student's account
 */
public class StudentUpdateRequest
{
    /**
     * Only the name fields can be changed through this request.
     */
    public String firstName;
    public String lastName;
}
