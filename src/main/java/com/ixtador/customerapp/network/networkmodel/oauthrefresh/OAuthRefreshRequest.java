/*
 * Request body sending a refresh token, its grant field set to a fixed value on construction.
 */
package com.ixtador.customerapp.network.networkmodel.oauthrefresh;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class OAuthRefreshRequest extends BodyDataModel
{
    public String grant;
    public String refreshToken;

    public OAuthRefreshRequest()
    {
        this.grant = "refresh";
    }
}
