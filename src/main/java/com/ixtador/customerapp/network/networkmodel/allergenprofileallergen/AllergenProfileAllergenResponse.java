/*
 * Access response returning an AllergenProfile, with the inherited access, error code, reason and
 * error fields.
 */
package com.ixtador.customerapp.network.networkmodel.allergenprofileallergen;

import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class AllergenProfileAllergenResponse extends OAuth2AccessResponse {

    public AllergenProfile allergenProfile;

}
