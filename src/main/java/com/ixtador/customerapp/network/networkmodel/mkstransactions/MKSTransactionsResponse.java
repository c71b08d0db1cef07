package com.ixtador.customerapp.network.networkmodel.mkstransactions;

import com.ixtador.customerapp.datamodel.MKSTransaction;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

/**
 * Describes the server response when gathering MKS transaction records for a student
 */
public class MKSTransactionsResponse extends OAuth2AccessResponse
{
    /**
     * Transactions stay null if absent from the response; pageCount gives the total pages
     * available for paging through pageNum.
     */
    public String schoolId;
    public String studentIdNum;
    public List<MKSTransaction> transactions;
    public int pageCount;
}
