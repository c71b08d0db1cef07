package com.ixtador.customerapp.network.networkmodel.student;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when deleting a student's account
 */
public class StudentDeleteResponse extends OAuth2AccessResponse
{
}
