/*
 * Request body pairing a menu item with a student, with an action to perform.
 */
package com.ixtador.customerapp.network.networkmodel.recommenditem;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class RecommendItemRequest extends BodyDataModel
{
    public String action;
    public long menuItemId;
    public long studentId;
}
