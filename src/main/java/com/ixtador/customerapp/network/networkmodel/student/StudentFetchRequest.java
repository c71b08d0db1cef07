package com.ixtador.customerapp.network.networkmodel.student;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

/**
 * Describes the server request when fetching info about a student's account
 */
public class StudentFetchRequest extends BodyDataModel
{
    /**
     * The student to fetch is looked up by username rather than by id.
     */
    public String username;
}
