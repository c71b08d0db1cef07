/*
 * Request model pairing a student id with a list of integer allergen values.
 */
package com.ixtador.customerapp.network.networkmodel.allergenprofileallergen;

import java.util.List;

public class AllergenProfileAllergenRequest {

    public Long studentId;

    public List<Integer> allergens;
}
