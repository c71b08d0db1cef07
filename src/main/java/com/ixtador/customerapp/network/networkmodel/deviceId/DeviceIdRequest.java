/*
 * Request body model carrying a single device identifier string.
 */
package com.ixtador.customerapp.network.networkmodel.deviceId;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class DeviceIdRequest extends BodyDataModel {
    public String deviceId;
}
