package com.ixtador.customerapp.network.networkmodel.studentaccess;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

/**
 * Describes the server request when requesting a student's access
 */
public class StudentAccessRequest extends BodyDataModel
{
    /**
     * Sets whether the given student is allowed access; false when left unset.
     */
    public long studentId;
    public boolean allowedAccess;
}
