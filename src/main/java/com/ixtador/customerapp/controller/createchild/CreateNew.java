/*
 * Declares an empty class with no members or behavior.
 */
package com.ixtador.customerapp.controller.createchild;

public class CreateNew {
}
