/*
 * Access response for feedback with no fields beyond those inherited.
 */
package com.ixtador.customerapp.network.networkmodel.customerFeedback;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class CustomerFeedbackResponse extends OAuth2AccessResponse {

}
