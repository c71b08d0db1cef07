package com.ixtador.customerapp.network.networkmodel.mkstransactions;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

/**
 * Describes the server request when gathering MKS transaction records for a student
 */
public class MKSTransactionsRequest extends BodyDataModel
{
    /**
     * Dates are plain strings passed through unchecked; pageNum selects the page of results, with
     * pageCount in the response giving the total.
     */
    public String fromDate;
    public String toDate;
    public String schoolId;
    public String studentIdNum;
    public String studentLastName;
    public int pageNum;
}
