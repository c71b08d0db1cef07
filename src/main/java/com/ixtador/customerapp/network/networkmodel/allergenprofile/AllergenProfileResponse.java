/*
 * Access response carrying an AllergenProfile alongside the inherited access flag, error code,
 * reason and error fields.
 */
package com.ixtador.customerapp.network.networkmodel.allergenprofile;

import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class AllergenProfileResponse extends OAuth2AccessResponse {

    public AllergenProfile allergenProfile;

}
