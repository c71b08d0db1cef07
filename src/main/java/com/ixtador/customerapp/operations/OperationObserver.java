/*
 * Receives an operation's result as Object; each operation passes its own response type or Bundle.
 */
package com.ixtador.customerapp.operations;

public interface OperationObserver {

    public void update(Object o);
}
