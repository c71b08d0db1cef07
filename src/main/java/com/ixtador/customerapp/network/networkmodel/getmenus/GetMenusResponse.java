/*
 * Response returning a list of Menu entries, alongside OAuth2AccessResponse's inherited fields.
 */
package com.ixtador.customerapp.network.networkmodel.getmenus;

import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

public class GetMenusResponse extends OAuth2AccessResponse {
    public List<Menu> menus;
}
