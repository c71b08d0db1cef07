/*
 * Response carrying a session string on top of the shared access response fields.
 */
package com.ixtador.customerapp.network.networkmodel.onlineorderinglogin;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class OnlineOrderingLoginResponse extends OAuth2AccessResponse {
    public String session;
}
