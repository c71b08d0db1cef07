/*
 * Request body model with two search strings, a zip and a name.
 */
package com.ixtador.customerapp.network.networkmodel.findschool;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class FindSchoolRequest extends BodyDataModel {
    public String zip;
    public String name;
}
