package com.ixtador.customerapp.network.networkmodel.recommenditem;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when recommending a menu item
 */
public class RecommendItemResponse extends OAuth2AccessResponse
{
}
