/*
 * Request body model carrying one integer unit id.
 */
package com.ixtador.customerapp.network.networkmodel.getmenus;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class GetMenusRequest extends BodyDataModel {
    public int unitId;
}
