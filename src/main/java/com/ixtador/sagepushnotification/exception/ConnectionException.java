package com.ixtador.sagepushnotification.exception;

/**
 * This exception signals that there was an error connecting to a push notification server
 */
public class ConnectionException extends Exception {

    /**
     * The message is passed unchanged to Exception and is read back through getMessage().
     */
    public ConnectionException(String message) {
        super(message);
    }
}
