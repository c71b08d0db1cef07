package com.ixtador.customerapp.network.networkmodel.menuitemfeedback;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when posting a user's menu item feedback
 */
public class MenuItemFeedbackResponse extends OAuth2AccessResponse
{
    /**
     * Server-assigned id of the stored feedback; stays zero when the response carries none.
     */
    public long id;
}
