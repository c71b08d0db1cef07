/*
 * Login request body whose grant defaults to "password" and whose simpleLogin flag defaults to
 * false.
 */
package com.ixtador.customerapp.network.networkmodel.login;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class LoginRequest extends BodyDataModel {
    public String grant = "password";
    public boolean simpleLogin = false;
}
