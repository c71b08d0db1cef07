/*
 * Plain data holder carrying a student id with first and last names.
 */
package com.ixtador.customerapp.network.networkmodel.updatename;

public class UpdateNameRequest {
    public Long studentId;
    public String firstName;
    public String lastName;
}
