package com.velvefen.util.fb.core.notification;

/**
 * Thrown when a listener is registered for an event that the source does not offer, or when the
 * listener has no public handler method for it.
 */
public class ListenerListException extends Exception {

    private static final long serialVersionUID = 1L;

    public ListenerListException(String message) {
        super(message);
    }
}
