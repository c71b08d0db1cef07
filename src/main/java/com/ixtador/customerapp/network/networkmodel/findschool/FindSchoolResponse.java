/*
 * Response returning a list of School entries, alongside OAuth2AccessResponse's inherited fields.
 */
package com.ixtador.customerapp.network.networkmodel.findschool;

import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

public class FindSchoolResponse extends OAuth2AccessResponse {
    public List<School> schools;
}
