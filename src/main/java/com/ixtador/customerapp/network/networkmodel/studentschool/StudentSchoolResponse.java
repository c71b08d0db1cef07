package com.ixtador.customerapp.network.networkmodel.studentschool;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when adding/removing student's school association
 */
public class StudentSchoolResponse extends OAuth2AccessResponse
{
    /**
     * Echoes the affected user and school ids; either stays zero when missing from the response.
     */
    public long userId;
    public long schoolId;
}
