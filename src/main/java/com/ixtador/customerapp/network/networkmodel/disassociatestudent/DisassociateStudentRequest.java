/*
 * Request naming one student by a numeric id, which defaults to 0.
 */
package com.ixtador.customerapp.network.networkmodel.disassociatestudent;

public class DisassociateStudentRequest {
    public long studentId;
}
