/*
 * Declares an empty controller class with no fields or methods.
 */
package com.ixtador.customerapp.ui.controller;

public class HomeParentAlertsController {
}
