/*
 * A stored pairing of a party id with a device id string, with plain accessors. partyId is an int
 * here, unlike the long party ids AllergenProfile uses.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

public class Device extends SugarRecord {
    int partyId;
    String deviceIdString;

    public Device() {
    }

    public void setPartyId(int id) {
        this.partyId = id;
    }

    public int getPartyId() {
        return this.partyId;
    }

    public void setDeviceIdString(String deviceId) {
        deviceIdString = deviceId;
    }

    public String getDeviceIdString() {
        return deviceIdString;
    }
}
