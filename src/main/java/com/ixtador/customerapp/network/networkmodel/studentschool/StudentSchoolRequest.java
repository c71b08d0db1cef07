package com.ixtador.customerapp.network.networkmodel.studentschool;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

/**
 * Describes the server request when adding/removing student's school association
 */
public class StudentSchoolRequest extends BodyDataModel
{
    /**
     * Same shape for adding or removing a school; the operation is chosen outside this body.
     */
    public long studentId;
    public long schoolId;
}
