/*
 * Response reporting whether the menu changed and the new last-update value as a long.
 */
package com.ixtador.customerapp.network.networkmodel.checkmenulastupdate;

import com.ixtador.customerapp.network.networkmodel.Response;

public class CheckMenuLastUpdateResponse extends Response {

    public long newLastUpdate;

    public boolean menuUpdated;

}
