package com.ixtador.customerapp.network.networkmodel.studentaccess;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when requesting a student's access
 */
public class StudentAccessResponse extends OAuth2AccessResponse
{
}
