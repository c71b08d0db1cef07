/*
 * Refresh reply reuses the login response shape unchanged, adding no fields.
 */
package com.ixtador.customerapp.network.networkmodel.oauthrefresh;

import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;

public class OAuthRefreshResponse extends LoginResponse
{
}
