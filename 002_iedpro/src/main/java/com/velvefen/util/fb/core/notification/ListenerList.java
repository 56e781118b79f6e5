package com.velvefen.util.fb.core.notification;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one named event of a source object. A source declares one field per event, named
 * like the event, and ListenerUtils registers listeners on it by that name. Firing calls each
 * listener's handler method with the event, in registration order.
 */
public class ListenerList {

    private final String name;
    private final List<Object> listeners = new ArrayList<>();
    private final List<Method> handlers = new ArrayList<>();

    public ListenerList(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A listener that is already registered is not added twice. */
    public synchronized void add(Object listener, Method handler) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            handlers.add(handler);
        }
    }

    public synchronized void remove(Object listener) {
        int index = listeners.indexOf(listener);
        if (index >= 0) {
            listeners.remove(index);
            handlers.remove(index);
        }
    }

    /**
     * Works on a copy, so a handler may add or remove listeners while the event is delivered. An
     * exception thrown by a handler is passed on to the caller.
     */
    public void fire(Object event) {
        Object[] targets;
        Method[] methods;
        synchronized (this) {
            targets = listeners.toArray();
            methods = handlers.toArray(new Method[0]);
        }
        for (int i = 0; i < targets.length; i++) {
            try {
                methods[i].invoke(targets[i], event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
