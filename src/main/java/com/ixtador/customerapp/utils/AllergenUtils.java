package com.ixtador.customerapp.utils;

// SKELETON
public class AllergenUtils {
}
