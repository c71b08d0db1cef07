/*
 * Plain data holder with a student id, the old password, and the new password given twice.
 */
package com.ixtador.customerapp.network.networkmodel.updatepassword;

public class UpdatePasswordRequest {
    public Long studentId;
    public String oldPassword;
    public String newPassword;
    public String newPasswordConf;
}
