package com.ixtador.customerapp.network.networkmodel.menuitemfavorite;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when updating an user's menu item favorite statuses.
 */
public class MenuItemFavoriteResponse extends OAuth2AccessResponse
{
}
