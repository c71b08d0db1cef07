/*
 * Response model that adds no fields to the inherited Response type.
 */
package com.ixtador.customerapp.network.networkmodel.validatepassword;

import com.ixtador.customerapp.network.networkmodel.Response;

public class ValidatePasswordResponse extends Response {}
