/*
 * Response type adding no fields to its Response base class.
 */
package com.ixtador.customerapp.network.networkmodel.forgotPassword;

import com.ixtador.customerapp.network.networkmodel.Response;

public class ForgotPasswordResponse extends Response {
}
