/*
 * Reflection helpers that find a declared field of an object's runtime class by name, by type or
 * by both, skipping fields that carry any of the given modifier bits. They then read or write that
 * field, or call a public no-argument method by name. getField searches the list built by
 * getFieldsNot, and the name-based getFieldValue passes its result to the Field-based one. Access
 * and invocation failures are swallowed, so the readers and invokeMethod return null and
 * setFieldValue leaves the field unchanged.
 */
package sybetro.utils;

import java.util.ArrayList;

public class Reflection {

    /**
     * Only fields declared by the runtime class itself are scanned, not inherited ones. A field is
     * kept when it shares no bit with the mask, so Modifier.STATIC | Modifier.FINAL drops static
     * and final fields, and 0 keeps them all.
     */
    public static java.lang.Object[] getFieldsNot(java.lang.Object o, int modifiers) {
        Class c = o.getClass();
        java.lang.reflect.Field[] fields = c.getDeclaredFields();
        ArrayList result = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            java.lang.reflect.Field field = fields[i];
            // Every scanned field is made accessible, so the returned Field objects can also read
            // and write private fields.
            field.setAccessible(true);
            int m = field.getModifiers();
            if ((modifiers & m) == 0) {
                result.add(field);
            }
        }
        return result.toArray();
    }

    public static java.lang.reflect.Field getField(java.lang.Object o, java.lang.String fieldName, java.lang.Class fieldType, int modifiers) {
        java.lang.Object[] fields = getFieldsNot(o, modifiers);
        for (int i = 0; i < ArrayUtils.length(fields); i++) {
            java.lang.reflect.Field field = (java.lang.reflect.Field) fields[i];
            // The first match in declaration order wins; when fieldName and fieldType are both
            // null no branch applies and null is returned.
            if ((fieldName == null) && (fieldType != null)) {
                if (field.getType().equals(fieldType)) {
                    return field;
                }
            } else if ((fieldType == null) && (fieldName != null)) {
                if (field.getName().equals(fieldName)) {
                    return field;
                }
            } else if ((fieldName != null) && (fieldType != null)) {
                if (field.getName().equals(fieldName)) {
                    if (field.getType().equals(fieldType)) {
                        return field;
                    }
                }
            }
        }
        return null;
    }

    public static java.lang.Object getFieldValue(java.lang.Object o, java.lang.String fieldName, java.lang.Class fieldType, int modifiers) {
        java.lang.reflect.Field field = getField(o, fieldName, fieldType, modifiers);
        if (field != null) {
            return getFieldValue(o, field);
        }
        return null;
    }

    public static java.lang.Object getFieldValue(java.lang.Object o, java.lang.reflect.Field field) {
        java.lang.Object fieldValue = null;
        try {
            fieldValue = field.get(o);
        } catch (IllegalAccessException e) {
        }
        return fieldValue;
    }

    public static void setFieldValue(java.lang.Object o, java.lang.reflect.Field field, java.lang.Object value) {
        try {
            field.set(o, value);
        } catch (IllegalArgumentException | IllegalAccessException e) {
        }
    }

    public static java.lang.Object invokeMethod(java.lang.Object o, java.lang.String methodName) {
        java.lang.reflect.Method method = null;
        Class c = o.getClass();
        try {
            // A null parameter-type array looks up a method with no parameters, and getMethod
            // finds only public methods, inherited ones included.
            method = c.getMethod(methodName, null);
            if (method == null) {
                return null;
            }
            Object result = method.invoke(o, null);
            if (result == null) {
                return null;
            } else {
                return result;
            }
        } catch (Exception e) {
            return null;
        }
    }

}
