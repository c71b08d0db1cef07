package com.ixtador.sagepushnotification.exception;

/**
 * This exception signals that there was an authentication failure
 */
public class AuthenticationException extends Exception {

    /**
     * The message is passed unchanged to Exception and is read back through getMessage().
     */
    public AuthenticationException(String message) {
        super(message);
    }
}
