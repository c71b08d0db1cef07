package com.ixtador.customerapp.network.networkmodel.student;

import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when creating/fetching info about a student's account
 */
public class StudentResponse extends OAuth2AccessResponse
{
    /**
     * Student details; null when the response carries no student.
     */
    public Student student;
}
