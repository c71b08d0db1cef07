package com.ixtador.customerapp.network.networkmodel.mksbalance;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when gathering MKS balance information about a student account
 */
public class MKSBalanceResponse extends OAuth2AccessResponse
{
    /**
     * Balance comes back as a string, not a number, so callers must parse or display it as text.
     */
    public String schoolId;
    public String studentIdNum;
    public String studentName;
    public String accountBalance;
}
