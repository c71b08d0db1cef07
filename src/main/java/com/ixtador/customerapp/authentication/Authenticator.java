package com.ixtador.customerapp.authentication;

// SKELETON
public class Authenticator {
}
