/*
 * Request body naming a menu item and an action on its favorite status.
 */
package com.ixtador.customerapp.network.networkmodel.menuitemfavorite;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class MenuItemFavoriteRequest extends BodyDataModel {
    public long menuItemId;
    public String action;
}
