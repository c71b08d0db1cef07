/*
 * Request type with no fields, so an instance carries no data of its own.
 */
package com.ixtador.customerapp.network.networkmodel.datapull;

public class DataPullRequest {
}
