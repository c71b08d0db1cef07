package com.ixtador.customerapp.network.networkmodel.menuitemrating;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when updating an user's menu item rating.
 */
public class MenuItemRatingResponse extends OAuth2AccessResponse
{
}
