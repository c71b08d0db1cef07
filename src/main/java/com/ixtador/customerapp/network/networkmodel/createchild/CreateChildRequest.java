package com.ixtador.customerapp.network.networkmodel.createchild;

import com.ixtador.customerapp.network.networkmodel.register.RegisterStudentRequest;

/**
 * Request used to create a Child in SAGE
 */
public class CreateChildRequest extends RegisterStudentRequest {

}
