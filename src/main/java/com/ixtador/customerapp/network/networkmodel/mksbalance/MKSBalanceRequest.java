package com.ixtador.customerapp.network.networkmodel.mksbalance;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

/**
 * Describes the server request when gathering MKS balance information about a student account
 */
public class MKSBalanceRequest extends BodyDataModel
{
    /**
     * Student identifiers are all strings, so leading zeros or letters in an id survive unchanged.
     */
    public String schoolId;
    public String studentIdNum;
    public String studentLastName;
}
