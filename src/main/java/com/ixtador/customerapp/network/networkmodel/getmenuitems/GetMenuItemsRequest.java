/*
 * Request body model that selects menu items by id and week, with lastUpdate set to -1 unless a
 * caller changes it; hashCode is derived from all three values.
 */
package com.ixtador.customerapp.network.networkmodel.getmenuitems;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class GetMenuItemsRequest extends BodyDataModel {
    public long id;

    public int week;

    public long lastUpdate = -1;

    /**
     * String hash over the concatenated id, week and lastUpdate values.
     * */
    @Override
    public int hashCode() {
        String tmp = String.valueOf(id) + String.valueOf(week) + String.valueOf(lastUpdate);
        int hash = 0;
        for (int i = 0; i < tmp.length(); i++) {
            // Shifting left by 5 and subtracting gives hash*31 plus the char, with int overflow
            // wrapping; for id 1, week 2 and lastUpdate -1 the string "12-1" yields 1509253.
            hash = tmp.charAt(i) + ((hash << 5) - hash);
        }
        return hash;
    }
}
