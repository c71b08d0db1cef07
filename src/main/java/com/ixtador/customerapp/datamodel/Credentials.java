package com.ixtador.customerapp.datamodel;

// SKELETON
public class Credentials {
}
