/*
 * Plain data holder carrying a student id and the new email address.
 */
package com.ixtador.customerapp.network.networkmodel.updateemail;

public class UpdateEmailRequest {
    public Long studentId;
    public String newEmail;
}
