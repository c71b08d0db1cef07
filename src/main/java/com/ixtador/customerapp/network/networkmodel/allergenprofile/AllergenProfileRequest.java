/*
 * Request model holding the student id for an allergen profile call.
 */
package com.ixtador.customerapp.network.networkmodel.allergenprofile;

public class AllergenProfileRequest {

    public Long studentId;

}
