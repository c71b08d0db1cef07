package com.ixtador.customerapp.network.networkmodel.requestexistingstudent;

/**
 * Describes the server request when a parent makes an access request for an existing student
 */
public class RequestExistingStudentRequest {
    /**
     * Action names the access operation; the requested student is identified by username.
     */
    public String action;
    public long id;
    public String requestedStudentUsername;
    public String requesterParentUsername;
}
