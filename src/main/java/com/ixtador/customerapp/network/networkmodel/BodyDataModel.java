package com.ixtador.customerapp.network.networkmodel;

/**
 * BodyDataModel
 *
 * Common base type for body data models. Other models can extend this to be used.
 */
public abstract class BodyDataModel {


}
