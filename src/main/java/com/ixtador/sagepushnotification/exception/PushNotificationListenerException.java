package com.ixtador.sagepushnotification.exception;

/**
 * This exception signals that there was an error within the listener
 */
public class PushNotificationListenerException extends Exception {

    /**
     * The message is passed unchanged to Exception and is read back through getMessage().
     */
    public PushNotificationListenerException(String message) {
        super(message);
    }
}
