/*
 * A checked exception whose message always says that the class must implement
 * ResponseEventListener.
 */
package com.ixtador.sagenetworking.exception;

public class UnsupportedClassException extends Exception {

    public UnsupportedClassException() {
        super("Class must implement ResponseEventListener");
    }

}
