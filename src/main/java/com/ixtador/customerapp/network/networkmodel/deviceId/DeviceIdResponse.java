/*
 * Response type adding no fields beyond those of OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.deviceId;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class DeviceIdResponse extends OAuth2AccessResponse {
}
