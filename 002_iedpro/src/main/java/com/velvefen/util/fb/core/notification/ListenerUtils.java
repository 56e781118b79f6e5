/*
 * Resolves an event name by reflection to the source's ListenerList field and to the listener's
 * handler method, then registers or unregisters the listener on that list. Both lookups throw
 * ListenerListException rather than doing nothing, so a misspelled event name or a missing handler
 * shows up when the listener is registered.
 */
package com.velvefen.util.fb.core.notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Registers listeners by event name. The source must have a ListenerList field named like the event
 * (inherited fields count), and the listener a public method "on" + event name with a capital first
 * letter, taking one argument: "blockChange" calls onBlockChange(BlockEvent).
 */
public class ListenerUtils {

    private ListenerUtils() {
    }

    public static void addListener(Object source, Object listener, String eventName) throws ListenerListException {
        getList(source, eventName).add(listener, getHandler(listener, eventName));
    }

    public static void removeListener(Object source, Object listener, String eventName) throws ListenerListException {
        // Removal looks up the list but not the handler, so a listener without a handler method
        // can still be removed; a listener that was never registered is ignored.
        getList(source, eventName).remove(listener);
    }

    private static ListenerList getList(Object source, String eventName) throws ListenerListException {
        if (source == null) {
            throw new ListenerListException("no source for event " + eventName);
        }
        // Walks up from the runtime class so that a field declared in a superclass is found; a
        // field with the same name in a subclass is checked first.
        for (Class<?> c = source.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(eventName);
                // A field with this name but of another type, a static one, or one holding null is
                // skipped, and the search goes on in the superclass.
                if (ListenerList.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                    // Lets private ListenerList fields be read.
                    field.setAccessible(true);
                    ListenerList list = (ListenerList) field.get(source);
                    if (list != null) {
                        return list;
                    }
                }
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new ListenerListException(e.getMessage());
            }
        }
        throw new ListenerListException(source.getClass().getName() + " has no event " + eventName);
    }

    private static Method getHandler(Object listener, String eventName) throws ListenerListException {
        // E.g. "inAdd" gives "onInAdd"; an empty event name throws StringIndexOutOfBoundsException
        // from charAt(0).
        String methodName = "on" + Character.toUpperCase(eventName.charAt(0)) + eventName.substring(1);
        // getMethods lists only public methods, inherited ones included; the first one with that
        // name and exactly one parameter is taken, whatever its parameter type.
        for (Method method : listener.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new ListenerListException(listener.getClass().getName() + " has no public method " + methodName);
    }
}
