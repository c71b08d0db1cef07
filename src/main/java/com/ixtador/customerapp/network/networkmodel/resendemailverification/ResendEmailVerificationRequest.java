/*
 * Empty request type; it carries no fields and defines no behavior.
 */
package com.ixtador.customerapp.network.networkmodel.resendemailverification;

public class ResendEmailVerificationRequest {
}
