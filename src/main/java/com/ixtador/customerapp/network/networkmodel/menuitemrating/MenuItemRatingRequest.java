/*
 * Request body that carries a rating for one menu item, with the account type.
 */
package com.ixtador.customerapp.network.networkmodel.menuitemrating;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class MenuItemRatingRequest extends BodyDataModel
{
    public String accountType;
    public long menuItemId;
    public int rating;
}
