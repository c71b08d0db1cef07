package com.ixtador.customerapp.network.networkmodel.resendemailverification;

import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

/**
 * Describes the server response when attempting to resend an email verification
 */
public class ResendEmailVerificationResponse extends OAuth2AccessResponse
{
}
