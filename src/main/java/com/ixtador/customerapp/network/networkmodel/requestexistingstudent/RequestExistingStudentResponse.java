package com.ixtador.customerapp.network.networkmodel.requestexistingstudent;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when a parent makes an access request for an existing student
 */
public class RequestExistingStudentResponse extends OAuth2AccessResponse
{
}
